package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import com.ixrevan.sns.internal.features.data.model.common.AnswerType
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository.LivenessRepositoryResult
import com.ixrevan.sns.internal.features.presentation.prooface.session.ImageGatheringSession.FaceDetectionState

/**
 * What a liveness session shows, as its current phase gives it: opening, calibrating the camera
 * ([CalibrationSession.CalibrationState]), capturing frames, or done capturing.
 */
internal sealed interface SessionState

/** The backend has not opened the session yet. */
internal data object InitializingState : SessionState

/** Face frames are being captured. */
internal sealed interface CapturingState : SessionState

/** The face the detector sees in the latest frame, and the backend's latest hint. */
internal data class ImageGatheringState(val detection: FaceDetectionState, val answer: AnswerType) : CapturingState

/** Capturing is over and the verdict is awaited. */
internal sealed interface FinishedState : SessionState

/** The last face frame (blurred), shown while the verdict is awaited. */
internal data class FrameState(val bitmap: Bitmap?, val isFaceRecognized: Boolean) : FinishedState

/**
 * Only a holder for Status, with no state. Status runs CALIBRATING, SEARCHING, CAPTURING; any use
 * of ordinal or comparison depends on that order.
 */
internal object SessionProgress {
    /** What the capture is doing now. */
    enum class Status { CALIBRATING, SEARCHING, CAPTURING }
}

/** How a session ended. */
internal sealed interface SessionTerminalState {
    /** The backend gave its verdict. */
    data class Completed(val result: LivenessRepositoryResult.Completed) : SessionTerminalState

    /**
     * Sealed, so an exhaustive when over SessionTerminalState must name Completed, Network,
     * InitFailure and Other; only Network keeps a cause.
     */
    sealed interface Failed : SessionTerminalState {
        /** The backend could not be reached, or refused a call. */
        data class Network(val error: Throwable) : Failed

        /** The session could not be opened, or the camera gave no preview in time. */
        data object InitFailure : Failed

        /** The backend cancelled or timed out the session, or the session broke. */
        data object Other : Failed
    }
}
