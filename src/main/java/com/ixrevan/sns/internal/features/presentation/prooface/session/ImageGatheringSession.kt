/*
 * Runs the image-gathering phase of a liveness session. It waits for the camera preview to become
 * ready, starts face detection, and feeds each frame from processFrame through the detector.
 * Recognized faces go to the segment sender until progress reaches 1. It then publishes a
 * FrameState holding the last full-confidence bitmap, waits for the sender's target, and waits for
 * a Ready message delivered through handleResult. Detection, answer and frame flows are combined
 * into the single SessionState that getState exposes.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.common.BitmapBuffer
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.common.toBitmap
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector.DetectionResult
import com.ixrevan.sns.internal.features.data.model.common.AnswerType
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository.LivenessRepositoryResult
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel.ExposureState
import com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessSegmentSender.SegmentResult
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceBitmapPreprocessor
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceDetectorSetup
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logDebug
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logError
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.timeout

internal class ImageGatheringSession(
    private val scope: CoroutineScope,
    private val detectorSetup: FaceDetectorSetup,
    private val faceDetector: FrameFaceDetector,
    private val segmentSender: LivenessSegmentSender,
    private val bitmapPreprocessor: FaceBitmapPreprocessor,
    private val errorHandler: SessionErrorHandler,
    private val exposureStates: Flow<ExposureState>
) : LivenessStateSource {

    companion object {
        /**
         * Applies only to awaitPreviewWithTimeout: the wait fails if no matching exposure state
         * arrives within 20 seconds.
         */
        private val timeout = 20.seconds
    }

    /**
     * Set only when a Progress result has full confidence, with later ones overwriting it; if none
     * does, the FrameState carries null.
     */
    private var lastBitmap: Bitmap? = null
    private val detectionState: MutableStateFlow<FaceDetectionState> =
        MutableStateFlow(FaceDetectionState.NoFace)
    /**
     * Has no replay, so a result emitted before runImageGathering starts collecting reaches no
     * one.
     */
    private val resultFlow: MutableSharedFlow<LivenessRepositoryResult> =
        MutableSharedFlow()
    private val bitmapBuffer = BitmapBuffer(Bitmap.Config.ARGB_8888)
    private val progressState: MutableStateFlow<SegmentResult.Progress> =
        MutableStateFlow(SegmentResult.Progress(0.0f))
    private val answerTypeState: MutableStateFlow<AnswerType> = MutableStateFlow(AnswerType.Ignored)
    private val frameState: MutableStateFlow<FrameState?> = MutableStateFlow(null)
    /**
     * Stays null until the repository sends Ready; as a StateFlow it keeps Unit afterwards, so a
     * Ready that arrived earlier still satisfies awaitPreviewReady.
     */
    private val previewReady: MutableStateFlow<Unit?> = MutableStateFlow(null)

    /**
     * Once frameState is non-null it takes priority, and later detection or answer changes no
     * longer show. Until the first subscriber, Lazily leaves the initial NoFace/Ignored state in
     * place.
     */
    private val sessionState: StateFlow<SessionState> = combine(
        detectionState,
        answerTypeState,
        frameState,
        segmentSender.debugState
    ) { detection, answer, frame, debug ->
        if (frame != null) {
            frame.copy(isFaceRecognized = debug)
        } else {
            ImageGatheringState(detection, answer)
        }
    }.stateIn(scope, SharingStarted.Lazily, ImageGatheringState(FaceDetectionState.NoFace, AnswerType.Ignored))

    override fun getState(): StateFlow<SessionState> = sessionState

    suspend fun runImageGathering() {
        logError("ImageGathering phase: started")

        // Collection is launched in scope before any waiting, so Ready and AnswerReceived messages
        // are handled while the phase is blocked below. It is not cancelled in the finally block.
        resultFlow.collectIn(scope) { result: LivenessRepositoryResult ->
            handleLivenessRepositoryMessageInternal(result)
        }

        try {
            awaitPreviewWithTimeout()

            faceDetector.start()

            awaitFullSegment()

            // From here on, sessionState reports the frame instead of detection state.
            frameState.emit(FrameState(lastBitmap, false))

            segmentSender.awaitTargetReached()

            awaitPreviewReady()
        } finally {
            // Also when the phase times out, fails or is cancelled.
            faceDetector.stop()

            // The buffer that backs frame bitmaps is released only after detection has been
            // stopped.
            bitmapBuffer.release()
        }

        logError("ImageGathering phase: finished")
    }

    private suspend fun awaitPreviewWithTimeout() {
        exposureStates
            .filter { it is ExposureState.Enabled }
            .filter { (it as? ExposureState.Enabled)?.previewReady == true }
            .timeout(timeout)
            .catch {
                // A timeout is wrapped in ProofaceSessionException; any other error is rethrown
                // unchanged.
                if (it is TimeoutCancellationException) {
                    logDebug("ImageGathering phase: Camera preview init timeout.", it)
                    throw ProofaceSessionException("Camera preview init timeout.", cause = it)

                } else {
                    throw it
                }
            }
            .first()
    }

    private suspend fun awaitFullSegment() {
        // Suspends until a Progress equal to exactly 1f arrives; the flow starts at 0.
        progressState.first { it.progress == 1f }
    }

    private suspend fun awaitPreviewReady() {
        previewReady.filterNotNull().first()
    }

    override suspend fun handleResult(result: LivenessRepositoryResult) {
        resultFlow.emit(result)
    }

    /**
     * Always returns true. Each frame is converted into a bitmap taken from bitmapBuffer at the
     * frame's size. onDone is called only from the detector callback, after handleDetectionResult
     * has run.
     */
    override fun processFrame(proxy: ImageProxy, rect: RectF, exposure: Float): Boolean {
        detectorSetup.analyze(proxy) { onDone: () -> Unit ->
            val bitmap = proxy.toBitmap { width, height ->
                bitmapBuffer.obtain(width, height)
            }.getOrElse {
                throw IllegalStateException("Failed to convert imageProxy to bitmap", it)
            }
            faceDetector.detect(bitmap, rect) { result ->
                handleDetectionResult(result)
                onDone()
            }
        }
        return true
    }

    private fun handleDetectionResult(result: DetectionResult) {
        // Exceptions go to errorHandler rather than propagating, so onDone in processFrame is
        // still reached.
        runCatching {
            // Updated for every result, before any segment handling.
            detectionState.value = result.toDetectionState()
            if (result is DetectionResult.FaceRecognizedResult) {
                handleFaceRecognized(result)
            } else {
                // Frames without a recognized face are offered to the sender as debug segments.
                val sent = segmentSender.sendDebugSegment(result.bitmap)
                // Frames the sender did not take are recycled here
                if (!sent) {
                    result.bitmap.recycle()
                }
            }
        }.onFailure { errorHandler.handle(it) }
    }

    private fun handleFaceRecognized(result: DetectionResult.FaceRecognizedResult) {
        val progress = segmentSender.processFaceSegment(result)

        logError("ImageGathering phase: sendSegmentResult: $progress")
        when (progress) {
            is SegmentResult.Progress -> {
                // Only frames with full confidence are preprocessed and kept for the final
                // FrameState.
                if (LivenessResults.isFullConfidence(progress)) {
                    lastBitmap = bitmapPreprocessor.preprocess(result.bitmap)
                }
                // Emitted in a coroutine because this callback is not suspending; a Progress of 1f
                // is what releases awaitFullSegment.
                scope.launch {
                    progressState.emit(progress)
                }
            }

            // These outcomes leave progressState unchanged.
            SegmentResult.Completed -> {}
            SegmentResult.FaceNotRecognized -> {}
            SegmentResult.ProcessingDelayed -> {}
        }
    }

    private fun DetectionResult.toDetectionState(): FaceDetectionState = when (this) {
        is DetectionResult.NoFaceResult -> FaceDetectionState.NoFace
        is DetectionResult.TooManyFacesResult -> FaceDetectionState.TooManyFaces
        is DetectionResult.NotInCapturingBoxResult -> FaceDetectionState.NotInCapturingBox
        is DetectionResult.FaceRecognizedResult -> FaceDetectionState.FaceRecognized
    }

    private fun handleLivenessRepositoryMessageInternal(result: LivenessRepositoryResult) {
        // Every repository message, of any type, first turns off debug segments on the sender.
        segmentSender.disableDebug()
        when (result) {
            is LivenessRepositoryResult.AnswerReceived -> {
                // If result or answer is null, or fromValue yields null, answerTypeState keeps its
                // previous value.
                val type = result.result?.answer?.let { AnswerType.fromValue(it) }
                if (type != null) {
                    scope.launch {
                        answerTypeState.emit(type)
                    }
                }
            }

            is LivenessRepositoryResult.Ready ->
                scope.launch {
                    // Unblocks awaitPreviewReady, which is the last step of runImageGathering.
                    previewReady.emit(Unit)
                }

            is LivenessRepositoryResult.Initialized,
            is LivenessRepositoryResult.Timeout,
            is LivenessRepositoryResult.Cancelled,
            is LivenessRepositoryResult.Failed,
            is LivenessRepositoryResult.Retry,
            LivenessRepositoryResult.Idle,
            is LivenessRepositoryResult.Completed -> Unit
        }
    }

    /**
     * Has one case for each DetectionResult variant, mapped by toDetectionState.
     */
    sealed interface FaceDetectionState {
        data object NoFace : FaceDetectionState
        data object FaceRecognized : FaceDetectionState
        data object TooManyFaces : FaceDetectionState
        data object NotInCapturingBox : FaceDetectionState
    }
}
