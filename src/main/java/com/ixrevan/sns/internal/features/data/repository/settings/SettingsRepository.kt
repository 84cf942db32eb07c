/*
 * Reads and clears the SDK's flags, stored in a private SharedPreferences file named sns_settings.
 */
package com.ixrevan.sns.internal.features.data.repository.settings

import android.content.Context

/**
 * The SDK's own choices kept on the device between sessions.
 */
class SettingsRepository internal constructor(context: Context) {
    private val preferences = context.getSharedPreferences("sns_settings", Context.MODE_PRIVATE)

    /**
     * False when the flag has never been written.
     */
    fun wasWriteSettingsRefused(): Boolean = preferences.getBoolean(WRITE_SETTINGS_REFUSED, false)

    fun clear() {
        // apply clears the in-memory values at once and writes to disk in the background.
        preferences.edit().clear().apply()
    }

    private companion object {
        const val WRITE_SETTINGS_REFUSED = "writeSettingsRefused"
    }
}
