/*
 * Caches one fetched value in a StateFlow of DynamicConfigResult and lets only one fetch run at a
 * time, launched in the given scope on the given dispatcher. Readers call getAsResult or
 * getOrThrow, which fall through to refresh when forced or when nothing is cached. refresh either
 * starts a fetch job under a mutex or waits on the one already running. The fetcher gets the
 * caller's input and the previous value; on failure the previous value is kept alongside the
 * error. publish and clear set the state directly, without fetching.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.core.SNSLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DataKeeper<TInput, TResult>(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val fetcher: suspend (TInput?, TResult?) -> TResult,
    private val key: String
) {

    /**
     * Guards the check-and-launch of updateJob so that two concurrent refresh calls cannot both
     * start a fetch.
     */
    private val updateMutex: Mutex = Mutex()
    private var updateJob: Job? = null

    private val stateFlow = MutableStateFlow<DynamicConfigResult<TResult?>>(DynamicConfigResult.Empty())
    val state: StateFlow<DynamicConfigResult<TResult?>> get() = stateFlow

    suspend fun getAsResult(forceUpdate: Boolean, input: TInput? = null): DynamicConfigResult<TResult?> {
        val state = stateFlow.value
        if (forceUpdate || !state.hasValue()) {
            SNSLogger.debug(key, "DataKeeper $key getAsResult, need to refresh, force=$forceUpdate")
            refresh(input)
            // After refresh has joined the job, first() returns the current StateFlow value at
            // once, which is the success or failure left by that fetch.
            return stateFlow.first()
        }
        return state
    }

    suspend fun getOrThrow(forceUpdate: Boolean, input: TInput? = null): TResult? {
        var result = stateFlow.value.getOrNull()
        // A cached null counts as missing, so a fetcher that returns null is called again on every
        // read.
        if (forceUpdate || result == null) {
            SNSLogger.debug(key, "DataKeeper $key getOrThrow, need to refresh, force=$forceUpdate")
            refresh(input)
            result = stateFlow.first().getOrThrow()
        }
        return result
    }

    suspend fun refresh(input: TInput? = null) {
        updateMutex.withLock {
            val currentJob = updateJob
            // Start a new update only when there is no job yet or the previous one has finished
            if (currentJob == null || currentJob.isCompleted) {
                SNSLogger.debug(key, "DataKeeper $key Updating ...")
                updateJob = launchUpdate(input)
            } else {
                SNSLogger.debug(key, "DataKeeper $key refresh: waiting for existing update job to finish")
            }
        }
        // The join happens outside the lock so that waiting callers do not block others from
        // checking the job.
        val job = updateJob ?: return
        job.join()
    }

    fun publish(input: TResult?) {
        SNSLogger.debug(key, "DataKeeper $key Update")
        stateFlow.value = DynamicConfigResult.success(input)
    }

    private fun launchUpdate(input: TInput?): Job {
        return scope.launch(dispatcher) {
            // Captured before fetching so that a failure can keep the last good value next to the
            // error.
            val oldValue = stateFlow.value.getOrNull()
            try {
                val newValue = fetcher.invoke(input, oldValue)
                stateFlow.value = DynamicConfigResult.success(newValue)
                SNSLogger.debug(key, "DataKeeper $key Updated")
            } catch (e: Throwable) {
                SNSLogger.error(key, "DataKeeper $key Updating failed: ${e.message}")
                stateFlow.value = DynamicConfigResult.failure(oldValue, e)
            }
        }
    }

    suspend fun refreshIfEmpty() {
        if (!stateFlow.value.hasValue()) {
            SNSLogger.debug(key, "DataKeeper $key refreshIfEmpty, refreshing")
            refresh()
        } else {
            SNSLogger.debug(key, "DataKeeper $key refreshIfEmpty, no need to refresh")
        }
    }

    /**
     * Does not cancel a running fetch, which can refill the state after the clear.
     */
    fun clear() {
        SNSLogger.debug(key, "DataKeeper $key Cleared")
        stateFlow.value = DynamicConfigResult.Empty()
    }
}
