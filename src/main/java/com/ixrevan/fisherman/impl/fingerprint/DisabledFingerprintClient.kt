/*
 * Every identify fails with FishermanDisabledException, which FishermanSDKImpl returns as Err
 * without reporting it.
 */
package com.ixrevan.fisherman.impl.fingerprint

import com.ixrevan.fisherman.exception.FishermanDisabledException

internal class DisabledFingerprintClient : FingerprintClient {
    override suspend fun identify(linkedId: String): Result<String?> = Result.failure(FishermanDisabledException())
}
