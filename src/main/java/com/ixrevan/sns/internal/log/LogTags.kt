package com.ixrevan.sns.internal.log

/**
 * Log tags derived from the caller: its simple class name.
 */
object LogTags {
    /**
     * Anonymous classes have an empty simple name, so they log under "SNS".
     */
    @JvmStatic
    fun tagOf(any: Any): String = (if (any is Class<*>) any else any.javaClass).simpleName.ifEmpty { "SNS" }
}

fun Any.logTag(): String = LogTags.tagOf(this)
