/*
 * Wraps each FishermanApi call in runCatching, so network, HTTP and mapping failures come back as
 * a failed Result instead of being thrown. fetchInfo turns the remote configuration into a
 * FingerprintMode, saveFingerprint uploads a result, and logError reports a message.
 */
package com.ixrevan.fisherman.impl.repository

import com.ixrevan.fisherman.impl.data.api.FishermanApi
import com.ixrevan.fisherman.impl.data.mapper.SimulationConfigMapper
import com.ixrevan.fisherman.impl.data.model.DiRequest
import com.ixrevan.fisherman.impl.data.model.ErrorReport
import com.ixrevan.fisherman.impl.fingerprint.ZalmeZaResult
import com.ixrevan.fisherman.impl.model.FingerprintMode
import retrofit2.HttpException

internal class FishermanRepositoryImpl(
    private val api: FishermanApi,
    private val mapper: SimulationConfigMapper
) : FingerprintRepository {

    override suspend fun fetchInfo(): Result<FingerprintMode> = runCatching {
        val diResponse = api.fetchDiInfo()
        // A non-successful response becomes an HttpException, which runCatching catches, so the
        // mapper is reached only for successful responses, whose body() can still be null.
        if (diResponse.isSuccessful.not()) {
            throw HttpException(diResponse)
        }
        mapper.map(diResponse.body())
    }

    override suspend fun saveFingerprint(fingerprint: ZalmeZaResult): Result<Unit> = runCatching {
        // Only exceptions thrown by the call become a failure; the response itself is not
        // inspected here.
        api.sendDiRequest(DiRequest(fingerprint.requestId, fingerprint.simulation))
    }

    override suspend fun logError(message: String, throwable: Throwable): Result<Unit> = runCatching {
        val serviceLogRequest = ErrorReport(
            message = message,
            stackTrace = throwable.stackTraceToString()
        )

        api.sendServiceLog("error", serviceLogRequest)
    }
}
