package com.ixrevan.fisherman.impl.model

import com.ixrevan.fisherman.FishermanSimulationConfig

/**
 * How the backend wants the device fingerprint taken; equal modes share one client.
 */
internal sealed class FingerprintMode {

    object DisabledFingerprintMode : FingerprintMode()

    data class SimulatedFingerprintMode(val config: FishermanSimulationConfig) : FingerprintMode()

    /**
     * Data class equality: params with the same source id and the same endpoint or region compare
     * equal.
     */
    data class FingerprintParams(val sourceId: String, val source: FingerprintSource) : FingerprintMode() {

        sealed class FingerprintSource {
            data class EndpointSource(val endpoint: String) : FingerprintSource()
            data class RegionSource(val region: String) : FingerprintSource()
        }
    }
}
