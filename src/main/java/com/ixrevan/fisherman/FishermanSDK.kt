package com.ixrevan.fisherman

/**
 * Public entry point; preheat is optional, capture and preheat report failures as Err values.
 */
interface FishermanSDK {

    /**
     * Prepares the SDK ahead of [capture]. Calling this method is optional.
     */
    suspend fun preheat(): FishermanResult<Unit>

    /**
     * Collects a device fingerprint linked to the given [linkedId].
     */
    suspend fun capture(linkedId: String): FishermanResult<FishermanFingerprint>

    /**
     * Closes the SDK.
     */
    fun close()

    companion object
}
