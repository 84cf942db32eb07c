/*
 * Runs a liveness session against the backend over two POST routes: one opens the session and the
 * other posts a captured frame to it. Each call runs in its own coroutine on the given scope.
 * Every message in the returned list is mapped to a LivenessRepositoryResult and handed to the
 * registered callback, in list order. The session id from the "init" message is stored and used by
 * every later frame, so connect must come first, and frames should be sent only after Initialized
 * has arrived.
 */
package com.ixrevan.sns.internal.features.data.network.prooface

import com.ixrevan.sns.internal.features.data.model.prooface.ProofFaceAnswer
import com.ixrevan.sns.internal.features.presentation.prooface.session.ProofaceFrame
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The liveness session's link to the backend: [connect] opens a session, [sendFrame] sends a frame, and every message
 * the backend answers with goes to the callback, in order; a failed call goes to it as [LivenessRepositoryResult.Failed].
 */
internal class Liveness3dFaceRepository(private val api: LivenessApi, private val scope: CoroutineScope) {
    /**
     * Written by connect and disconnect on the caller's thread and read inside the launched
     * coroutines. It is read again for each message, so disconnecting partway through a list drops
     * the remaining messages.
     */
    @Volatile
    private var callback: ((LivenessRepositoryResult) -> Unit)? = null
    /**
     * Replaced only when an "init" message is mapped; sendFrame reads it for the frame route.
     */
    private var sessionId = ""

    fun connect(callback: (LivenessRepositoryResult) -> Unit) {
        this.callback = callback
        call { api.start() }
    }

    fun disconnect() {
        callback = null
    }

    fun sendFrame(frame: ProofaceFrame) = call { api.frame(sessionId, frame) }

    private fun call(request: suspend () -> List<LivenessMessage>) {
        scope.launch {
            // Only an error thrown by the request itself becomes Failed. An exception thrown while
            // mapping a message, or inside the callback, is raised in the onSuccess handler
            // outside runCatching, so it goes to the scope instead.
            runCatching { request() }
                .onSuccess { messages -> messages.forEach { callback?.invoke(it.toResult()) } }
                .onFailure { callback?.invoke(LivenessRepositoryResult.Failed(it)) }
        }
    }

    /**
     * Inside this extension, the bare sessionId is the message's own field, so an "init" message
     * must carry it or !! throws. The repository's field needs the qualified this. Missing flags
     * read as false and a missing fragment count as 0, so {type: init, sessionId: s1} gives
     * SessionParams(s1, false, 0). Unknown types map to Idle.
     */
    private fun LivenessMessage.toResult(): LivenessRepositoryResult = when (type) {
        "init" -> LivenessRepositoryResult.Initialized(SessionParams(sessionId!!, calibration == true, requiredFragments ?: 0))
            .also { this@Liveness3dFaceRepository.sessionId = it.params.sessionKey }
        "answer" -> LivenessRepositoryResult.AnswerReceived(ProofFaceAnswer(isFinal == true, answer))
        "ready" -> LivenessRepositoryResult.Ready
        "completed" -> LivenessRepositoryResult.Completed(ProofFaceAnswer(isFinal == true, answer))
        "timeout" -> LivenessRepositoryResult.Timeout
        "cancelled" -> LivenessRepositoryResult.Cancelled
        "retry" -> LivenessRepositoryResult.Retry
        else -> LivenessRepositoryResult.Idle
    }

    sealed interface LivenessRepositoryResult {
        data class Initialized(val params: SessionParams) : LivenessRepositoryResult
        data class AnswerReceived(val result: ProofFaceAnswer?) : LivenessRepositoryResult
        data object Ready : LivenessRepositoryResult
        data object Timeout : LivenessRepositoryResult
        data object Cancelled : LivenessRepositoryResult
        data class Failed(val error: Throwable) : LivenessRepositoryResult
        data object Retry : LivenessRepositoryResult
        data object Idle : LivenessRepositoryResult
        /** The session is over, with the backend's verdict. */
        data class Completed(val answer: ProofFaceAnswer) : LivenessRepositoryResult
    }

    @Serializable
    data class LivenessMessage(
        val type: String,
        val sessionId: String? = null,
        val calibration: Boolean? = null,
        val requiredFragments: Int? = null,
        val isFinal: Boolean? = null,
        val answer: String? = null,
    )

    interface LivenessApi {
        @POST("resources/applicants/-/liveness3d")
        suspend fun start(): List<LivenessMessage>

        @POST("resources/applicants/-/liveness3d/{sessionId}/frame")
        suspend fun frame(@retrofit2.http.Path("sessionId") sessionId: String, @Body frame: ProofaceFrame): List<LivenessMessage>
    }
}
