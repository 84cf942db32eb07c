/*
 * Captures a device fingerprint for a given reason and logs the visitor id or the error. It builds
 * one Fisherman SDK instance on the first call, from a freshly fetched token, and reuses it until
 * close(). The nullable sdk field is the only state shared between collectFingerprint and close.
 * After close, the next collection builds a new instance.
 */
package com.ixrevan.sns.internal.features.domain.fisherman

import android.content.Context
import com.ixrevan.fisherman.FishermanConfiguration
import com.ixrevan.fisherman.FishermanFingerprint
import com.ixrevan.fisherman.FishermanResult
import com.ixrevan.fisherman.FishermanSDK
import com.ixrevan.fisherman.create
import com.ixrevan.fisherman.exception.FishermanDisabledException
import com.ixrevan.fisherman.impl.log.LogLevel
import com.ixrevan.sns.core.SNSLogger
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.internal.core.common.SdkUtils
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import kotlinx.coroutines.delay

internal class FishermanCollector(
    private val context: Context,
    private val appToken: String,
    private val tokenProvider: ConfigProvider,
    private val sdkConfigProvider: FishermanConfigProvider,
) {

    private var sdk: FishermanSDK? = null

    suspend fun collectFingerprint(reason: String) {
        if (!SdkUtils.isFishermanAvailable()) return

        // The token is fetched on every call but is only used when no instance exists yet, so a
        // cached instance keeps the token it was built with.
        val jwt = tokenProvider.getToken()
        // Copying the field into a non-null local lets the retry lambda capture a stable instance
        // even if close() clears the field meanwhile.
        val sdk = sdk ?: createSdk(jwt).also { this@FishermanCollector.sdk = it }

        val result = retryWithDelay(
            block = { sdk.capture(reason) }
        )
        if (result is FishermanResult.Ok) {
            SNSLogger.log(LOG_TAG, "FP collected, visitorId: ${result.value.visitorId}")
        } else if (result is FishermanResult.Err) {
            SNSLogger.log(LOG_TAG, "FP collection failed", result.error.throwable)
        }
    }

    fun close() {
        SNSLogger.log(LOG_TAG, "Closing Fisherman SDK")
        sdk?.close()
        // Clearing the field makes the next collectFingerprint call create a new SDK instead of
        // using a closed one.
        sdk = null
    }

    private fun createSdk(jwt: String): FishermanSDK = FishermanSDK.create(
        applicationContext = context,
        configuration = FishermanConfiguration(
            accessToken = jwt,
            baseUrl = tokenProvider.baseUrl,
            simulation = sdkConfigProvider.getSimulationConfig(),
            logLevel = if (SNSMobileSDK.isDebug) LogLevel.VERBOSE else LogLevel.WARN
        ),
        tokenExpirationHandler = TokenExpirationAdapter(SNSMobileSDK.tokenExpirationHandler)
    )

    /**
     * Runs [block] up to [attempts] times, waiting [delayMs] between failed attempts.
     * Stops early on success or when Fisherman reports it is disabled.
     */
    private suspend fun retryWithDelay(
        attempts: Int = 3,
        delayMs: Long = 2000,
        block: suspend () -> FishermanResult<FishermanFingerprint>
    ): FishermanResult<FishermanFingerprint> {
        // The first attempt runs before the loop. With the defaults of 3 attempts and 2000 ms,
        // three failures mean two waits (4000 ms in all), and the third Err is returned.
        var lastResult: FishermanResult<FishermanFingerprint> = block()
        var currentAttempt = 1

        while (true) {
            if (lastResult is FishermanResult.Ok) {
                return lastResult
            }

            // A disabled result returns at once, with no delay and no further attempts.
            if (lastResult is FishermanResult.Err && lastResult.error.throwable is FishermanDisabledException) {
                SNSLogger.log(LOG_TAG, "Fisherman is disabled for current level")
                return lastResult
            }

            // With attempts of 1 or less, block runs only once.
            if (currentAttempt >= attempts) {
                return lastResult
            }

            SNSLogger.log(LOG_TAG, "Attempt $currentAttempt failed. Retrying in ${delayMs}ms...")
            delay(delayMs)
            currentAttempt++

            lastResult = block()
        }
    }

    private companion object {

        const val LOG_TAG = "Fisherman"
    }
}
