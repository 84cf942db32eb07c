package com.ixrevan.sns.internal.features.data.repository.dynamic

/**
 * The state of data that is loaded once and refreshed: nothing yet, a value, or a failed refresh
 * that keeps the value from before.
 */
sealed class DynamicConfigResult<T> {
    /**
     * A class, not an object, because it carries the type parameter.
     */
    class Empty<T> : DynamicConfigResult<T>()

    data class Success<T>(val value: T) : DynamicConfigResult<T>()

    data class Failure<T>(val oldValue: T?, val error: Throwable) : DynamicConfigResult<T>()

    /**
     * A failure that had no value before counts as having none.
     */
    fun hasValue(): Boolean = this is Success || (this is Failure && oldValue != null)

    fun getOrNull(): T? = when (this) {
        is Success -> value
        is Failure -> oldValue
        is Empty -> null
    }

    /**
     * A failure throws even when it keeps an old value; use getOrNull to read that value.
     */
    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw error
        is Empty -> throw IllegalStateException("Nothing loaded yet")
    }

    companion object {
        fun <T> success(value: T): DynamicConfigResult<T> = Success(value)

        fun <T> failure(oldValue: T?, error: Throwable): DynamicConfigResult<T> = Failure(oldValue, error)
    }
}
