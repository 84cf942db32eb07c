package com.ixrevan.fisherman.impl.data.model

import kotlinx.serialization.Serializable

/**
 * The backend's device-check settings (di/info): the fingerprint source with its endpoint or region,
 * or a simulation.
 */
@Serializable
internal data class DiInfo(
    val sourceId: String? = null,
    val endpoint: String? = null,
    val region: String? = null,
    val simulation: Simulation? = null,
) {
    /**
     * Every field is nullable with a default, so an answer missing any of them still decodes.
     */
    @Serializable
    data class Simulation(
        val enabled: Boolean? = null,
        val config: Config? = null,
    )

    @Serializable
    data class Config(
        val region: String? = null,
        val endpoint: String? = null,
        val source: List<String>? = null,
    )
}
