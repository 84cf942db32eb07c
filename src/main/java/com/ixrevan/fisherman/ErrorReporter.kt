package com.ixrevan.fisherman

/**
 * Sends a failure of the SDK to the backend.
 */
interface ErrorReporter {
    /**
     * Suspends, so callers must be in a coroutine; message names the failing step.
     */
    suspend fun reportError(message: String, e: Throwable)
}
