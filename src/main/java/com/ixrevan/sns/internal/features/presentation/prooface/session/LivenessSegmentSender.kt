/*
 * Turns detected face frames into liveness segments: each is emitted on a shared flow, encoded on
 * one dispatcher and sent to the face repository. processFaceSegment admits at most one segment
 * every 200 ms until targetCount is reached, then turns on debug mode. sendDebugSegment sends
 * unaligned frames only while no face segment has been accepted, at most once every 8 seconds.
 * progressState counts sent face segments, and awaitTargetReached waits on that count.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import android.util.Size
import com.ixrevan.sns.internal.core.common.TimeProvider
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector.DetectionResult.FaceRecognizedResult
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

internal class LivenessSegmentSender @JvmOverloads constructor(
    val scope: CoroutineScope,
    val timeProvider: TimeProvider,
    val faceRepository: Liveness3dFaceRepository,
    val encoder: ProofaceFrameEncoder,
    val calibration: CalibrationResult,
    val targetCount: Int,
    val dispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1),
) {

    /**
     * Counts segments accepted by processFaceSegment, not segments sent, so it can run ahead of
     * progressState.
     */
    private var segmentCount = 0
    /**
     * Uptime in milliseconds before which processFaceSegment refuses a new segment.
     */
    private var nextAllowedTime: Long = 0
    /**
     * Set once takeCalibration hands out the calibration, and never reset.
     */
    private var finished = false
    /**
     * With no replay and no buffer, emit suspends until the eagerly started progressState
     * collector takes the segment, which is why enqueueSegment emits from a launched coroutine.
     */
    private val segmentFlow: MutableSharedFlow<LivenessSegment> = MutableSharedFlow()
    private val debugFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()

    /**
     * The first debug segment is allowed 100 ms after construction.
     */
    private var debugNextTime: Long = timeProvider.uptimeMillis() + 100

    // Turns true 4 seconds after debug mode is enabled, resets to false otherwise
    @OptIn(ExperimentalCoroutinesApi::class)
    val debugState: StateFlow<Boolean> = debugFlow
        .transformLatest {
            // transformLatest cancels the pending delayed true when a new value arrives, so
            // calling disableDebug within 4 seconds keeps the state false.
            if (it) {
                emitAll(flow {
                    emit(false)
                    delay(4_000)
                    emit(true)
                })
            } else {
                emit(false)
            }
        }
        .stateIn(scope, SharingStarted.Eagerly, false)

    // Number of sent non-debug segments
    val progressState: StateFlow<Int> = segmentFlow
        .map {
            // takeCalibration runs per segment, so the calibration rides only on the first segment encoded
            // after it becomes ready; later segments get null. With the default single-thread
            // dispatcher, encodes never overlap.
            it.isDebug to encoder.encodeFrame(it.bitmap, it.trackSize, it.faceStatus, takeCalibration())
        }
        .flowOn(dispatcher)
        .onEach {
            logError("SegmentSender: segment sent. isDebug: ${it.first}, data: ${it.second}")

            // This runs after flowOn, in the collecting scope's context rather than on the
            // encoding dispatcher.
            faceRepository.sendFrame(it.second)
        }
        .map { it.first }
        .filter { !it }
        .scan(0) { acc, _ ->
            acc + 1
        }
        .stateIn(scope, SharingStarted.Eagerly, 0)

    fun processFaceSegment(
        result: FaceRecognizedResult,
    ): SegmentResult {
        val currentTime = timeProvider.uptimeMillis()
        when {
            // This is checked before the timing, so once the target is reached the result is
            // always Completed.
            segmentCount >= targetCount -> {
                return SegmentResult.Completed
            }

            currentTime < nextAllowedTime -> {
                return SegmentResult.ProcessingDelayed
            }
        }

        logError("SegmentSender: face segment enqueued")
        enqueueSegment(result.bitmap, result.size, "OK", false)
        segmentCount++
        nextAllowedTime = currentTime + 200

        // This holds only on the call that accepts the last segment, because later calls return
        // Completed earlier.
        if (segmentCount == targetCount && segmentCount > 0) {
            enableDebug()
        }

        // For example, the third accepted segment with targetCount 5 gives 0.6.
        return SegmentResult.Progress(
            progress = segmentCount.toFloat() / targetCount.toFloat()
        )
    }

    // The calibration is handed out only once, and only when it is ready
    fun takeCalibration(): CalibrationResult? {
        return when {
            finished -> null
            // The calibration is returned on the first call that finds hasSamples true; later
            // calls return null.
            calibration.hasSamples() -> {
                finished = true
                calibration
            }

            else -> null
        }
    }

    fun sendDebugSegment(bitmap: Bitmap): Boolean {
        // Debug segments stop as soon as the first face segment is accepted.
        if (segmentCount > 0) {
            return false
        }
        val currentTime = timeProvider.uptimeMillis()
        if (currentTime < debugNextTime) {
            return false
        }

        enqueueSegment(bitmap, Size(bitmap.width, bitmap.height), "NOT_ALIGNED", true)
        logError("SegmentSender: debug segment enqueued")
        // For example, a debug segment sent at 500 ms blocks the next one until 8500 ms.
        debugNextTime = currentTime + 8_000
        return true
    }

    fun enqueueSegment(bitmap: Bitmap, size: Size, faceStatus: String, isDebug: Boolean) {
        logError("SegmentSender: enqueueSegment")
        scope.launch {
            segmentFlow.emit(LivenessSegment(bitmap, size, faceStatus, isDebug))
        }
    }

    private fun enableDebug() {
        scope.launch {
            debugFlow.emit(true)
        }
    }

    fun disableDebug() {
        scope.launch {
            debugFlow.emit(false)
        }
    }

    // Suspends until the number of sent non-debug segments reaches targetCount
    suspend fun awaitTargetReached() {
        // first suspends until a matching count arrives and returns at once if the count has
        // already reached targetCount.
        progressState.first { it >= targetCount }
    }

    /**
     * Carries a frame, its track size, the status string and the debug flag to the encoder.
     */
    private data class LivenessSegment(
        val bitmap: Bitmap,
        val trackSize: Size,
        val faceStatus: String,
        val isDebug: Boolean,
    )

    sealed interface SegmentResult {
        data object Completed : SegmentResult
        data object FaceNotRecognized : SegmentResult
        data object ProcessingDelayed : SegmentResult
        data class Progress(val progress: Float) : SegmentResult
    }
}
