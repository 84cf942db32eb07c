/*
 * Defines the SDK's three log levels and translates each into the matching level of the collect
 * and show loggers.
 */
package com.lorverio.sdk.api.logging

import com.torsadex.vgscollect.VGSCollectLogger
import com.torsadex.vgsshow.core.logs.VGSShowLogger

/**
 * Class describing Logging level
 *
 */
enum class LoggingLevel {
    /**
     * WARNING maps to WARN; adding a constant forces both exhaustive when mappings below to be
     * extended.
     */
    NONE, WARNING, DEBUG;

    internal val vgsCollectLevel: VGSCollectLogger.Level
        get() = when(this) {
            NONE -> VGSCollectLogger.Level.NONE
            WARNING -> VGSCollectLogger.Level.WARN
            DEBUG -> VGSCollectLogger.Level.DEBUG
        }

    internal val vgsShowLevel: VGSShowLogger.Level
        get() = when(this) {
            NONE -> VGSShowLogger.Level.NONE
            WARNING -> VGSShowLogger.Level.WARN
            DEBUG -> VGSShowLogger.Level.DEBUG
        }
}
