package com.ixrevan.sns.core

import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.theme.SNSTheme

/**
 * Process-wide settings of the SDK that the host app sets before a session starts.
 */
object SNSMobileSDK {
    /**
     * Each setting is volatile so a value the host sets on one thread is seen by the threads the
     * SDK runs on.
     */
    @Volatile
    var isDebug: Boolean = false

    /**
     * Asked for a new access token when the backend answers 401; null ends the session's calls.
     */
    @Volatile
    var tokenExpirationHandler: TokenExpirationHandler? = null

    /**
     * The app's colours and sizes for the SDK's screens, and its icons; null keeps the SDK's own.
     */
    @Volatile
    var theme: SNSTheme? = null

    @Volatile
    var iconHandler: SNSIconHandler? = null
}
