/*
 * Turns fetched DiInfo into a FingerprintMode by checking in order: enabled simulation with a
 * config, then a non-blank sourceId, then a non-blank endpoint, then a non-blank region; null info
 * or a failed step yields DisabledFingerprintMode.
 */
package com.ixrevan.fisherman.impl.data.mapper

import com.ixrevan.fisherman.FishermanSimulationConfig
import com.ixrevan.fisherman.impl.data.model.DiInfo
import com.ixrevan.fisherman.impl.model.FingerprintMode

internal class SimulationConfigMapper {

    fun map(info: DiInfo?): FingerprintMode {
        info ?: return FingerprintMode.DisabledFingerprintMode
        val simulationConfig = info.simulation?.config
        // Simulation wins even when sourceId is blank or null.
        if (info.simulation?.enabled == true && simulationConfig != null) {
            return FingerprintMode.SimulatedFingerprintMode(simulationConfig.run {
                FishermanSimulationConfig(
                    region,
                    endpoint,
                    source
                )
            })
        }

        val sourceId = info.sourceId
            ?.takeIf { it.isNotBlank() }
            ?: return FingerprintMode.DisabledFingerprintMode

        // Endpoint takes precedence over region, so when both are set the result is
        // EndpointSource.
        info.endpoint
            ?.takeIf { it.isNotBlank() }
            ?.let {
                return FingerprintMode.FingerprintParams(
                    sourceId,
                    FingerprintMode.FingerprintParams.FingerprintSource.EndpointSource(it)
                )
            }

        info.region
            ?.takeIf { it.isNotBlank() }
            ?.let {
                return FingerprintMode.FingerprintParams(
                    sourceId,
                    FingerprintMode.FingerprintParams.FingerprintSource.RegionSource(it)
                )
            }

        // Reached when sourceId is present but endpoint and region are both blank or null.
        return FingerprintMode.DisabledFingerprintMode
    }
}
