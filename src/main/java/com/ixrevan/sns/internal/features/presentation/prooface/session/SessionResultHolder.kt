package com.ixrevan.sns.internal.features.presentation.prooface.session

import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository.LivenessRepositoryResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Keeps the first terminal outcome of a liveness session so callers can await it.
 */
internal class SessionResultHolder {
    val resultFlow = MutableStateFlow<SessionTerminalState?>(null)

    suspend fun emitResult(result: LivenessRepositoryResult) {
        // Only Completed, Cancelled, Timeout and Failed end the session; progress-type and ignored
        // results map to null and emit nothing.
        val terminalState = when (result) {
            is LivenessRepositoryResult.Completed -> SessionTerminalState.Completed(result)
            LivenessRepositoryResult.Cancelled,
            LivenessRepositoryResult.Timeout -> SessionTerminalState.Failed.Other
            is LivenessRepositoryResult.Failed -> SessionTerminalState.Failed.Network(result.error)
            is LivenessRepositoryResult.Initialized,
            is LivenessRepositoryResult.AnswerReceived,
            LivenessRepositoryResult.Ready,
            LivenessRepositoryResult.Retry -> null

            LivenessRepositoryResult.Idle -> null
        }
        terminalState?.let {
            // Set only while no terminal state is stored, so the first outcome is kept.
            resultFlow.compareAndSet(null, it)
        }
    }

    suspend fun awaitFirstResult(): SessionTerminalState {
        // Suspends until a terminal state is present, returning at once if one is already stored.
        return resultFlow.filterNotNull().first()
    }
}
