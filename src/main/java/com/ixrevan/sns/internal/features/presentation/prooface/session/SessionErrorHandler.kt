package com.ixrevan.sns.internal.features.presentation.prooface.session

/**
 * Takes the errors of a liveness session's parts that don't end the session.
 */
internal class SessionErrorHandler(private val listener: (Throwable) -> Unit) {
    /**
     * Calls the listener directly, on whichever thread reports the error.
     */
    fun handle(error: Throwable) = listener(error)
}
