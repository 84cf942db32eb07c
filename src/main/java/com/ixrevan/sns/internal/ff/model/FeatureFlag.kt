package com.ixrevan.sns.internal.ff.model

import kotlinx.serialization.Serializable

/**
 * One remote feature flag: on or off, with an optional value (for example a JSON config).
 */
@Serializable
data class FeatureFlag(
    val enabled: Boolean = false,
    val value: String? = null,
) {
    /**
     * Same as [enabled], which is false when absent from the JSON.
     */
    fun isEnabled(): Boolean = enabled
}
