/*
 * Backend calls of the SDK: fetching the mode, saving a fingerprint and uploading an error report.
 * Each call gives its outcome as a Result.
 */
package com.ixrevan.fisherman.impl.repository

import com.ixrevan.fisherman.impl.fingerprint.ZalmeZaResult
import com.ixrevan.fisherman.impl.model.FingerprintMode

internal interface FingerprintRepository {
    suspend fun fetchInfo(): Result<FingerprintMode>

    suspend fun saveFingerprint(fingerprint: ZalmeZaResult): Result<Unit>

    suspend fun logError(message: String, throwable: Throwable): Result<Unit>
}
