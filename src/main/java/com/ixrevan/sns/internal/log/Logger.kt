/*
 * Turns each level call into one Log.println call: the level picks the Android priority, the
 * prefix (when set) is joined onto the tag, and a cause's stack trace goes into the message.
 */
package com.ixrevan.sns.internal.log

import android.util.Log

/**
 * Writes tagged lines to its targets; a prefix, when set, is put before every tag.
 */
class Logger internal constructor(
    private val types: Set<LoggerType>,
    private val prefix: String? = null,
) {
    fun v(tag: String, message: String, t: Throwable? = null) = write(Log.VERBOSE, tag, message, t)

    fun d(tag: String, message: String, t: Throwable? = null) = write(Log.DEBUG, tag, message, t)

    fun i(tag: String, message: String, t: Throwable? = null) = write(Log.INFO, tag, message, t)

    fun w(tag: String, message: String, t: Throwable? = null) = write(Log.WARN, tag, message, t)

    fun e(tag: String, message: String, t: Throwable? = null) = write(Log.ERROR, tag, message, t)

    private fun write(priority: Int, tag: String, message: String, t: Throwable?) {
        // With prefix "SNS" and tag "Camera" the line is tagged "SNS/Camera"; with no prefix the
        // tag is used as given.
        val fullTag = prefix?.let { "$it/$tag" } ?: tag
        // Log.println takes no throwable, so the stack trace is added after a line break to keep
        // the cause in the same log entry.
        val line = if (t == null) message else message + "\n" + Log.getStackTraceString(t)
        Log.println(priority, fullTag, line)
    }
}
