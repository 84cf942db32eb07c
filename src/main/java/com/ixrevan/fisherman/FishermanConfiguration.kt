/*
 * Settings passed to SDK creation: token, base URL, optional simulation, error reporting and log
 * level.
 */
package com.ixrevan.fisherman

import com.ixrevan.fisherman.impl.log.LogLevel

data class FishermanConfiguration(
    val accessToken: String,
    val baseUrl: String,
    val simulation: FishermanSimulationConfig? = null,
    val errorReportingEnabled: Boolean = true,
    val logLevel: LogLevel = LogLevel.INFO
)
