package com.ixrevan.fisherman.impl.fingerprint

import com.ixrevan.fisherman.FishermanSimulationConfig
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Answers with the ids of the simulation config instead of identifying the device; a missing
 * request id gets a fresh one.
 */
internal class SimulatedFingerprintClient(private val config: FishermanSimulationConfig) : FingerprintClient {

    override suspend fun identify(linkedId: String): Result<String?> = runCatching {
        // Throws inside runCatching, so a config without a visitor id reaches the caller as
        // Result.failure.
        val visitorId = checkNotNull(config.visitorId) { "Simulation config has no visitor id" }
        Json.encodeToString(ZalmeZaResult(config.requestId ?: UUID.randomUUID().toString(), visitorId, simulation = true))
    }
}
