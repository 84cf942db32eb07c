package com.ixrevan.sns.internal.core.common

import android.os.SystemClock

/**
 * The liveness session's clock: [a] is the time since boot in milliseconds.
 */
internal class TimeProvider {
    fun a(): Long = SystemClock.uptimeMillis()
}
