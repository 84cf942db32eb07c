/*
 * Wraps android.util.Log with one threshold for the whole process. A line is written only when its
 * level's priority is at least that of the shared level.
 */
package com.ixrevan.fisherman.impl.log

import android.util.Log

/**
 * The SDK's log: lines below the configured [level] are dropped.
 */
internal class FishermanLogger(private val tag: String) {

    fun debug(message: String, t: Throwable? = null) {
        if (LogLevel.DEBUG.priority >= level.priority) Log.d(tag, message, t)
    }

    fun error(message: String, t: Throwable) {
        if (LogLevel.ERROR.priority >= level.priority) Log.e(tag, message, t)
    }

    /**
     * The message lambda runs only when verbose lines pass the threshold.
     */
    fun verboseLazy(message: () -> String) {
        if (LogLevel.VERBOSE.priority >= level.priority) Log.v(tag, message())
    }

    companion object {
        /**
         * One value for every logger; FishermanFactory sets it from the configuration.
         */
        @Volatile
        var level: LogLevel = LogLevel.INFO
    }
}
