/*
 * Runs the SDK's two calls on top of the providers and the repository. Both first refuse once
 * close() has been called. capture then fetches the mode, identifies the device, decodes the
 * answer as a ZalmeZaResult and saves it to the backend before it returns the visitor id. Every
 * failing step goes through fail(), which logs and reports the failure and wraps it in Err, so no
 * step throws to the caller.
 */
package com.ixrevan.fisherman.impl

import com.ixrevan.fisherman.ErrorReporter
import com.ixrevan.fisherman.FishermanError
import com.ixrevan.fisherman.FishermanFingerprint
import com.ixrevan.fisherman.FishermanResult
import com.ixrevan.fisherman.FishermanSDK
import com.ixrevan.fisherman.exception.FishermanDisabledException
import com.ixrevan.fisherman.impl.fingerprint.ZalmeZaResult
import com.ixrevan.fisherman.impl.log.FishermanLogger
import com.ixrevan.fisherman.impl.provider.FingerprintProvider
import com.ixrevan.fisherman.impl.provider.InfoProvider
import com.ixrevan.fisherman.impl.repository.FingerprintRepository
import kotlinx.serialization.json.Json

/**
 * Takes the mode from the backend, identifies the device with the client for that mode, and tells
 * the backend the request id. Failures are reported (unless the checks are disabled) and returned
 * as Err.
 */
internal class FishermanSDKImpl(
    private val infoProvider: InfoProvider,
    private val fingerprintProvider: FingerprintProvider,
    private val repository: FingerprintRepository,
    private val errorReporter: ErrorReporter,
    private val json: Json,
) : FishermanSDK {

    /**
     * Volatile, so a close() on one thread is seen by calls that start later on another; a call
     * already past its check runs to its end.
     */
    @Volatile
    private var closed = false
    private val logger = FishermanLogger("FishermanSDK")

    /**
     * Only whether the mode can be fetched matters here; the mode itself is dropped.
     */
    override suspend fun preheat(): FishermanResult<Unit> {
        if (closed) return closedError()
        infoProvider.getInfo().onFailure { return fail("Preheat failed", FishermanError.InitializationFailure(it)) }
        return FishermanResult.Ok(Unit)
    }

    override suspend fun capture(linkedId: String): FishermanResult<FishermanFingerprint> {
        if (closed) return closedError()
        val mode = infoProvider.getInfo()
            .getOrElse { return fail("Failed to get info", FishermanError.InitializationFailure(it)) }
        // A null answer fails checkNotNull, and JSON that is not a ZalmeZaResult fails to decode;
        // mapCatching makes both a FingerprintFailure.
        val result = fingerprintProvider.getFingerprint(mode, linkedId)
            .mapCatching { json.decodeFromString<ZalmeZaResult>(checkNotNull(it) { "No fingerprint" }) }
            .getOrElse { return fail("Failed to get fingerprint", FishermanError.FingerprintFailure(it)) }
        // The visitor id is returned only after the save succeeds; a failed save gives Err even
        // though identification worked.
        repository.saveFingerprint(result)
            .onFailure { return fail("Failed to save fingerprint", FishermanError.FingerprintFailure(it)) }
        return FishermanResult.Ok(FishermanFingerprint(result.visitorId))
    }

    override fun close() {
        closed = true
    }

    /**
     * A closed SDK's error is returned without logging or reporting.
     */
    private fun closedError() = FishermanResult.Err(FishermanError.Closed(IllegalStateException("FishermanSDK is closed")))

    /**
     * Every failure is logged at debug level, but a FishermanDisabledException, such as
     * DisabledFingerprintClient returns, is not sent to the error reporter.
     */
    private suspend fun fail(message: String, error: FishermanError): FishermanResult.Err {
        logger.debug(message, error.throwable)
        if (error.throwable !is FishermanDisabledException) errorReporter.reportError(message, error.throwable)
        return FishermanResult.Err(error)
    }
}
