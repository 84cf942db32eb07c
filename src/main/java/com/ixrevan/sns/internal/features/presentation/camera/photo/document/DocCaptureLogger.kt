/*
 * Sends document-capture log lines to LogHolder: log writes at info level, and debug writes at
 * debug level with an optional throwable.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.document

import com.ixrevan.sns.internal.log.LogHolder

/**
 * The log of document capture.
 */
object DocCaptureLogger {
    fun log(tag: String, message: String) = LogHolder.i(tag, message)

    fun debug(tag: String, message: String, t: Throwable? = null) = LogHolder.d(tag, message, t)
}
