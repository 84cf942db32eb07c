package com.ixrevan.sns.internal.core.common

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import java.util.Locale

/**
 * Session-wide settings the screens read.
 */
internal object DebugSettings {
    /** The host app's package and version (AppContainer sets them), for the liveness frames' user agent. */
    var packageName = ""
    /**
     * These are empty and 0 until an AppContainer is built. Readers before that time get these
     * values.
     */
    var versionName = ""
    var versionCode = 0L

    /** Whether the host app turned on the SDK's debug mode. */
    val isDebug: Boolean
        get() = SNSMobileSDK.isDebug

    /**
     * The app's icon handler when it set one, else the SDK's placeholders.
     */
    val iconHandler: SNSIconHandler
        get() = SNSMobileSDK.iconHandler ?: SNSIconHandler.Default

    /**
     * The language lists are sorted by: the device's.
     */
    val locale: Locale
        get() = Locale.getDefault()
}
