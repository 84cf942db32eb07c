/*
 * Failure cases carried by FishermanResult.Err; each of the three wraps the Throwable that caused
 * it.
 */
package com.ixrevan.fisherman

sealed interface FishermanError {

    val throwable: Throwable

    data class FingerprintFailure(override val throwable: Throwable) : FishermanError
    data class InitializationFailure(override val throwable: Throwable) : FishermanError
    data class Closed(override val throwable: Throwable) : FishermanError
}
