// Stand-in for Expo's CodedException: its code becomes the code of the JS rejection.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)
