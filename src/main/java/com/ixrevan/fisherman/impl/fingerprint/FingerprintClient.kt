package com.ixrevan.fisherman.impl.fingerprint

/**
 * Identifies the device; the answer is a [ZalmeZaResult] as JSON.
 */
internal interface FingerprintClient {
    /**
     * Failures come as Result.failure; a null success also fails the capture.
     */
    suspend fun identify(linkedId: String): Result<String?>
}
