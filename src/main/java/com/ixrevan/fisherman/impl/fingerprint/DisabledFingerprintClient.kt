package com.ixrevan.fisherman.impl.fingerprint

import com.ixrevan.fisherman.exception.FishermanDisabledException

internal class DisabledFingerprintClient : FingerprintClient {
    override suspend fun identify(token: String): Result<String?> = Result.failure(FishermanDisabledException())
}
