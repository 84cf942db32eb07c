/*
 * Returns a fingerprint result for a linked id, picking a client by mode and reusing the last one
 * it built. A simulation config in the configuration overrides any requested mode. The resulting
 * mode is compared with the one cached WrapperCacheItem, and a new client is built and cached only
 * when they differ. Failures are logged and returned unchanged in the Result.
 */
package com.ixrevan.fisherman.impl.provider

import com.ixrevan.fisherman.FishermanConfiguration
import com.ixrevan.fisherman.impl.fingerprint.DisabledFingerprintClient
import com.ixrevan.fisherman.impl.fingerprint.FingerprintClient
import com.ixrevan.fisherman.impl.fingerprint.FingerprintClientFactory
import com.ixrevan.fisherman.impl.fingerprint.SimulatedFingerprintClient
import com.ixrevan.fisherman.impl.log.FishermanLogger
import com.ixrevan.fisherman.impl.model.FingerprintMode

internal class FingerprintProvider(
    private val configuration: FishermanConfiguration,
    private val fingerprintFactory: FingerprintClientFactory
) {

    /**
     * Holds only one client, so asking for a different mode replaces it, and alternating modes
     * rebuilds a client each time.
     */
    private var cachedWrapper: WrapperCacheItem? = null
    private val logger = FishermanLogger("FPProvider")

    suspend fun getFingerprint(mode: FingerprintMode, linkedId: String) : Result<String?> {
        logger.debug("Getting FP")

        val updatedMode = applySimulation(mode)

        // The apply block runs only on a cache miss and stores the new client together with the
        // mode it was built for.
        val wrapper = cachedWrapper?.wrapperFor(updatedMode) ?: createWrapper(updatedMode).apply {
            cachedWrapper = WrapperCacheItem(updatedMode, this)
        }

        val fingerPrint = wrapper.identify(linkedId)

        fingerPrint.onFailure { e ->
            logger.debug("Failed to get fp", e)
        }

        return fingerPrint
    }

    /**
     * Any non-null simulation config wins over the caller's mode, whatever that mode is.
     */
    fun applySimulation(mode: FingerprintMode) = configuration.simulation?.let { config ->
        logger.verboseLazy { "Simulation config provided: $config" }
        FingerprintMode.SimulatedFingerprintMode(config)
    } ?: mode

    fun createWrapper(mode: FingerprintMode) : FingerprintClient {
        logger.debug("Creating fp provider")

        return when (mode) {
            is FingerprintMode.FingerprintParams -> {
                logger.debug("Real provider created")

                fingerprintFactory.createClient(mode)
            }

            is FingerprintMode.SimulatedFingerprintMode -> {
                logger.debug("Simulated provider created")

                SimulatedFingerprintClient(mode.config)
            }

            is FingerprintMode.DisabledFingerprintMode -> {
                logger.debug("Disabled provider created")

                DisabledFingerprintClient()
            }
        }
    }

}
