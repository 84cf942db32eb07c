/*
 * An exception that carries optional details text besides its message and cause.
 */
package com.ixrevan.sns.core.data.model

open class SNSGeneralException(
    message: String?,
    val details: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
