@file:JvmName("ResultUnwrapKt")

package com.ixrevan.sns.internal.fingerprint.tools

// Flattens a nested result: a success yields the inner result, a failure is passed on.
// (Kotlin, since Java can't reach Result's inline members.)
fun <T> Result<Result<T>>.unwrapResult(): Result<T> = fold(
    // A success holds an inner result, which is returned as is, whether that is itself success
    // or failure.
    onSuccess = { it },
    // The outer failure's exception is rewrapped into a new failure.
    onFailure = { Result.failure(it) },
)
