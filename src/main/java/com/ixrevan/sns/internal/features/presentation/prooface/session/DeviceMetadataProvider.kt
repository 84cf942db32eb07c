package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.os.Build

/**
 * The device metadata that each liveness frame carries.
 */
internal class DeviceMetadataProvider {
    /**
     * A new map on each call; the SDK level goes as a decimal string, e.g. "34".
     */
    fun fetchMetadata(): Map<String, String> =
        mapOf("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL, "device" to Build.DEVICE, "sdk" to Build.VERSION.SDK_INT.toString())
}
