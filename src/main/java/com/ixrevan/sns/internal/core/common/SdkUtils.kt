package com.ixrevan.sns.internal.core.common

/**
 * Checks for the optional parts the host app may bundle with the SDK.
 */
object SdkUtils {

    /**
     * True when the device-check SDK is on the classpath.
     */
    fun isFishermanAvailable(): Boolean =
        runCatching { Class.forName("com.ixrevan.fisherman.FishermanSDK") }.isSuccess
}
