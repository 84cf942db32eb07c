package com.ixrevan.sns.internal.features.data.repository.applicant

import kotlin.coroutines.cancellation.CancellationException

/**
 * The outcome of a backend call, usable from Java as well: the value, or the error that ended it.
 */
sealed class Try<out T> {
    data class Success<out T>(val value: T) : Try<T>()

    data class Failure(val error: Throwable) : Try<Nothing>()

    /**
     * Also null for Success(null), so null alone does not mean failure.
     */
    fun getOrNull(): T? = (this as? Success)?.value

    fun exceptionOrNull(): Throwable? = (this as? Failure)?.error

    companion object {
        /**
         * Runs [block]; an exception becomes a failure, a cancellation is passed on.
         */
        inline fun <T> of(block: () -> T): Try<T> = try {
            Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
