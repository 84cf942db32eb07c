package expo.modules.securecardview

import expo.modules.kotlin.exception.CodedException

/**
 * Error with a stable `code`, a human-readable `message` and an optional cause.
 */
class SecureCardException(code: String, message: String, cause: Throwable? = null) :
    CodedException(code, message, cause)
