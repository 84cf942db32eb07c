package com.ixrevan.sns.internal.log

/**
 * Where a log line goes: the device log, or also the remote log the backend collects.
 */
enum class LoggerType {
    LOGCAT,
    /**
     * LogHolder's default logger includes both this and LOGCAT.
     */
    KIBANA,
}
