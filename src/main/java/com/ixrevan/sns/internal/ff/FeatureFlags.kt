package com.ixrevan.sns.internal.ff

import com.ixrevan.sns.internal.ff.model.FeatureFlag

/**
 * The remote feature flags of the session, by name; a flag the backend didn't send is off.
 */
object FeatureFlags {
    /**
     * Volatile, so a map assigned on one thread is seen by readers on others.
     */
    @Volatile
    var flags: Map<String, FeatureFlag> = emptyMap()

    fun fishermanSimulationConfig(): FeatureFlag = flag("fisherman_simulation_config")

    fun writeSystemSettings(): FeatureFlag = flag("write_system_settings")

    fun livenessIntro(): FeatureFlag = flag("liveness_intro")

    fun mrtdDataUpload(): FeatureFlag = flag("mrtd_data_upload")

    val badPhotos: FeatureFlag get() = flag("bad_photos")

    val cameraFullScreen: FeatureFlag get() = flag("camera_full_screen")

    /**
     * A flag that wasn't sent is a default FeatureFlag: disabled, with no value.
     */
    private fun flag(name: String): FeatureFlag = flags[name] ?: FeatureFlag()

    /**
     * The flags that change the app's flow, as the session has them now.
     */
    class AppFeatureFlags(val skipDecisionPage: Boolean) {
        companion object {
            /**
             * Read on each call, so it reflects the flags at that moment.
             */
            fun current(): AppFeatureFlags = AppFeatureFlags(skipDecisionPage = flag("skip_decision_page").isEnabled())
        }
    }
}

/**
 * The switches between a screen's versions: [selfieCapture] picks the selfie capture screen (on) or the legacy selfie
 * camera (off).
 */
object AppFeatureFlags {
    val selfieCapture = Switch("selfie_capture")

    class Switch(private val name: String) {
        // True only when the flag is present and enabled.
        val isEnabled: Boolean get() = FeatureFlags.flags[name]?.isEnabled() == true
    }
}
