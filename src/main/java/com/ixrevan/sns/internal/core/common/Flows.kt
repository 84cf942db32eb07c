package com.ixrevan.sns.internal.core.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Hands each state to [block] while [owner] is started; collecting stops with the owner.
 */
fun <T> StateFlow<T>.collectStates(owner: LifecycleOwner, block: (T) -> Unit) {
    owner.lifecycleScope.launch {
        // Collection restarts on each start and is cancelled at stop, so block never runs while
        // the owner is stopped. The StateFlow hands its current state again on restart.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collect { block(it) }
        }
    }
}

/**
 * Collects the flow in [scope], handing each value to [action].
 */
fun <T> Flow<T>.collectIn(scope: CoroutineScope, action: suspend (T) -> Unit = {}): Job =
    scope.launch { collect { action(it) } }

/**
 * Collects the flow while [owner] lives, handing each value to [action].
 */
fun <T> Flow<T>.collectIn(owner: LifecycleOwner, action: suspend (T) -> Unit = {}): Job =
    collectIn(owner.lifecycleScope, action)

/**
 * Like [collectIn], but a new value cancels the [action] still running for the one before.
 */
fun <T> Flow<T>.collectLatestIn(scope: CoroutineScope, action: suspend (T) -> Unit): Job =
    scope.launch { collectLatest { action(it) } }

/**
 * Hands each value of the flow to [block] while [owner] is started.
 */
fun <T> Flow<T>.observe(owner: LifecycleOwner, block: (T) -> Unit) {
    // Each start collects the flow anew, so a cold flow runs again from its beginning.
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collect { block(it) }
        }
    }
}
