package com.torsadex.sdk.analytics.utils

import android.util.Log

/**
 * Logs the analytics library's own failures under one tag.
 */
internal object Logger {
    private const val TAG = "Analytics"

    /**
     * A null throwable logs the message without a stack trace.
     */
    fun e(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }
}
