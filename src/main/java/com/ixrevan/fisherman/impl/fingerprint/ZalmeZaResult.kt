package com.ixrevan.fisherman.impl.fingerprint

import kotlinx.serialization.Serializable

/**
 * One identification: its request id, the device's visitor id, and whether it was simulated.
 */
@Serializable
internal data class ZalmeZaResult(
    val requestId: String,
    val visitorId: String,
    val simulation: Boolean = false,
)
