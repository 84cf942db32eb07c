/*
 * Hands out Logger instances over a set of LoggerType values and forwards the short level calls to
 * one shared logger that covers every type, so callers can log without keeping a logger of their
 * own.
 */
package com.ixrevan.sns.internal.log

/**
 * Entry point of the SDK's logging.
 */
object LogHolder {
    @JvmStatic
    val logger: Logger = Logger(LoggerType.entries.toSet())

    /**
     * The types go through toSet, so a type passed twice counts once.
     */
    fun logger(vararg types: LoggerType): Logger = Logger(types.toSet())

    fun create(types: Array<LoggerType>): Logger = Logger(types.toSet())

    /**
     * A logger that puts [tag] before the tag of each line.
     */
    fun createForTag(tag: String): Logger = Logger(LoggerType.entries.toSet(), tag)

    fun v(tag: String, message: String, t: Throwable? = null) = logger.v(tag, message, t)

    fun d(tag: String, message: String, t: Throwable? = null) = logger.d(tag, message, t)

    fun i(tag: String, message: String, t: Throwable? = null) = logger.i(tag, message, t)

    fun e(tag: String, message: String, t: Throwable? = null) = logger.e(tag, message, t)

    /**
     * Writes the same line as e, at error priority.
     */
    fun error(tag: String, message: String, t: Throwable? = null) = logger.e(tag, message, t)
}
