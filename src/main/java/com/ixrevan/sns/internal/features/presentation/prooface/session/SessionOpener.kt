package com.ixrevan.sns.internal.features.presentation.prooface.session

import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository.LivenessRepositoryResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Opens a session: the backend's first message gives the session's parameters.
 */
internal interface SessionInitializer {
    suspend fun awaitInitResult(): Result

    sealed interface Result {
        data object Aborted : Result
        data class Ready(val params: SessionParams) : Result
    }
}

/**
 * The first phase of a session: it waits for the backend to open it; a failed, cancelled or timed-out
 * session aborts.
 */
internal class SessionOpener : LivenessStateSource, SessionInitializer {
    /**
     * Completes once; any later result is ignored and the first outcome stands.
     */
    private val result = CompletableDeferred<SessionInitializer.Result>()

    /**
     * This phase always shows the opening state, whatever the backend sends.
     */
    override fun getState(): Flow<SessionState> = flowOf(InitializingState)

    override suspend fun handleResult(result: LivenessRepositoryResult) {
        // Results other than the opening and ending ones are ignored here.
        when (result) {
            is LivenessRepositoryResult.Initialized -> this.result.complete(SessionInitializer.Result.Ready(result.params))
            is LivenessRepositoryResult.Failed, LivenessRepositoryResult.Cancelled, LivenessRepositoryResult.Timeout ->
                this.result.complete(SessionInitializer.Result.Aborted)
            else -> Unit
        }
    }

    /**
     * Suspends until the backend opens or ends the session; there is no timeout of its own here.
     */
    override suspend fun awaitInitResult(): SessionInitializer.Result = result.await()
}
