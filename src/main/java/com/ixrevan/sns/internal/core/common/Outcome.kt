package com.ixrevan.sns.internal.core.common

/**
 * A result that is known: [Value] holds it.
 */
sealed class Outcome<out T> {
    /**
     * Covariant, so an Outcome<Int> passes where an Outcome<Any> is expected.
     */
    data class Value<out T>(val value: T) : Outcome<T>()
}
