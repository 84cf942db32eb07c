package com.ixrevan.sns.core

import com.ixrevan.sns.internal.log.LogHolder

/**
 * The SDK's own log, written through LogHolder; debug lines only when SNSMobileSDK.isDebug is set.
 */
object SNSLogger {
    fun debug(tag: String, message: String) {
        if (SNSMobileSDK.isDebug) LogHolder.d(tag, message)
    }

    /**
     * Error and info lines are always written; only debug depends on SNSMobileSDK.isDebug.
     */
    fun error(tag: String, message: String) = LogHolder.e(tag, message)

    fun log(tag: String, message: String, t: Throwable? = null) = LogHolder.i(tag, message, t)
}
