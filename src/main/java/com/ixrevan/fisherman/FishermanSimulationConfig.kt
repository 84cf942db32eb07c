/*
 * Simulation values for FishermanConfiguration; both IDs may be null, riskLabels defaults null.
 */
package com.ixrevan.fisherman

data class FishermanSimulationConfig(
    val visitorId: String?,
    val requestId: String?,
    val riskLabels: List<String>? = null,
)
