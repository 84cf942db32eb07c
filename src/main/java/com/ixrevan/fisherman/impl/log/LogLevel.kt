/*
 * Log severities ranked by priority, from VERBOSE at 0 to ERROR at 4.
 */
package com.ixrevan.fisherman.impl.log

enum class LogLevel(internal val priority: Int) {
    VERBOSE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4)
}
