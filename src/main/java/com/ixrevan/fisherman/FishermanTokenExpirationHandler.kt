package com.ixrevan.fisherman

/**
 * Implement in order to return a new access token
 */
interface FishermanTokenExpirationHandler {
    /**
     * Declared for Java callers, which otherwise could not catch this checked exception.
     */
    @Throws(InterruptedException::class)
    suspend fun getNewToken(): String
}
