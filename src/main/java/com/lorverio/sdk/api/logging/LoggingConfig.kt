/*
 * Pairs a log level for the collect library with one for the show library, and pushes both into
 * those libraries' logger settings when applied.
 */
package com.lorverio.sdk.api.logging

import com.torsadex.vgscollect.VGSCollectLogger
import com.torsadex.vgsshow.core.logs.VGSShowLogger

/**
 * Class describing Logging config
 *
 */
data class LoggingConfig(
    val collectLoggingLevel: LoggingLevel = LoggingLevel.WARNING,
    val showLoggingLevel:    LoggingLevel = LoggingLevel.WARNING
) {
    /**
     * Sets global logger properties, so the most recently applied config wins.
     */
    internal fun apply(){
        VGSShowLogger.level = showLoggingLevel.vgsShowLevel
        VGSCollectLogger.logLevel = collectLoggingLevel.vgsCollectLevel
    }

    companion object {
        val DEBUG = LoggingConfig(LoggingLevel.DEBUG, LoggingLevel.DEBUG)
        val RELEASE = LoggingConfig(LoggingLevel.NONE, LoggingLevel.NONE)
    }
}
