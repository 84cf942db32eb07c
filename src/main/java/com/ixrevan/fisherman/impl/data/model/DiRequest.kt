package com.ixrevan.fisherman.impl.data.model

import kotlinx.serialization.Serializable

/**
 * Tells the backend which identification request belongs to the session (di/req).
 */
@Serializable
internal data class DiRequest(
    val requestId: String,
    val simulation: Boolean,
)
