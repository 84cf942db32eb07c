package com.ixrevan.sns.core.data.model

/**
 * Failures the SDK reports to its screens and to the host.
 */
sealed class SNSException(message: String?, cause: Throwable?) : Exception(message, cause) {
    /**
     * The cause's message is used when there is one, else a fixed text.
     */
    class Unknown(cause: Throwable? = null) : SNSException(cause?.message ?: "Unknown error", cause)

    class Network(cause: Throwable?) : SNSException(cause?.message ?: "Network error", cause)
}
