package com.ixrevan.sns.core.data.listener

/**
 * Host callback: returns a fresh access token, or null when none can be had. Called off the main thread.
 */
fun interface TokenExpirationHandler {
    /**
     * Called off the main thread, so it may block while getting the token.
     */
    fun onTokenExpired(): String?
}
