/*
 * Ok wraps a value; Err, typed Nothing, fits any FishermanResult<T>.
 */
package com.ixrevan.fisherman

sealed interface FishermanResult<out T> {

    data class Ok<out T>(val value: T) : FishermanResult<T>

    data class Err(val error: FishermanError) : FishermanResult<Nothing>

    companion object
}
