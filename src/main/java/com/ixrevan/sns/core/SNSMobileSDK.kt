package com.ixrevan.sns.core

import com.ixrevan.sns.core.data.listener.TokenExpirationHandler

/**
 * Process-wide settings of the SDK that the host app sets before a session starts.
 */
object SNSMobileSDK {
    @Volatile
    var isDebug: Boolean = false

    /**
     * Asked for a new access token when the backend answers 401; null ends the session's calls.
     */
    @Volatile
    var tokenExpirationHandler: TokenExpirationHandler? = null
}
