package com.ixrevan.sns.internal.core.common

import android.os.SystemClock

/**
 * The liveness session's clock: [uptimeMillis] is the time since boot in milliseconds.
 */
internal class TimeProvider {
    /**
     * Stops while the device is in deep sleep and never follows wall-clock changes.
     */
    fun uptimeMillis(): Long = SystemClock.uptimeMillis()
}
