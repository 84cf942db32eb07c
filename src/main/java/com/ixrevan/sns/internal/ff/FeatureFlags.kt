package com.ixrevan.sns.internal.ff

import com.ixrevan.sns.internal.ff.model.FeatureFlag

/**
 * The remote feature flags of the session, by name; a flag the backend didn't send is off.
 */
object FeatureFlags {
    @Volatile
    var flags: Map<String, FeatureFlag> = emptyMap()

    fun fishermanSimulationConfig(): FeatureFlag = flags["fisherman_simulation_config"] ?: FeatureFlag()
}
