/*
 * Measures how the camera image responds to exposure changes before the liveness check.
 * runCalibration waits for the first enabled exposure state. For its min and then its max
 * exposure, it publishes a Requirement on the state flow, waits 250 ms and suspends until
 * processFrame delivers an analysed frame through sampleFlow. It then restores the base exposure
 * and passes both samples to the range checker. The calibrating flag joins the two sides, so
 * frames are analysed only while a sample is awaited.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.presentation.camera.ExposureMeasurement
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult
import com.ixrevan.sns.internal.features.data.model.prooface.ExposureSample
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logError
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class CalibrationSession(
    private val scope: CoroutineScope,
    private val settings: SessionParams,
    private val exposureStates: Flow<SNSLiveness3dFaceViewModel.ExposureState>,
    private val frameAnalyzer: FrameAnalyzer,
    private val hasher: LivenessRangeChecker
) : LivenessStateSource {

    sealed interface CalibrationState : SessionState {
        data object Init : CalibrationState
        data class Requirement(val exposure: Float) : CalibrationState // Expected exposure
    }

    /**
     * Starts at Init and afterwards holds the exposure most recently requested from whoever
     * collects getState.
     */
    private val mutableState: MutableStateFlow<CalibrationState> = MutableStateFlow(CalibrationState.Init)
    override fun getState(): Flow<SessionState> = mutableState

    /**
     * True only while collectSample is waiting, so processFrame skips analysis at all other times.
     */
    private val calibrating: AtomicBoolean = AtomicBoolean(false)
    /**
     * This flow has no replay or buffer, so a sample emitted while nobody is subscribed is
     * dropped. collectSample returns only the first sample that arrives after first() subscribes.
     */
    private val sampleFlow = MutableSharedFlow<ExposureSample>() // Collected samples, connected with expected values.

    private suspend fun collectSample(): ExposureSample {
        calibrating.set(true)
        val result = sampleFlow.first()
        calibrating.set(false)
        logError("Calibration phase: collected: $result")
        return result
    }

    // Performs entire calibration step
    suspend fun runCalibration(): CalibrationResult {
        logError("Calibration phase: started")
        // When calibration is disabled, no exposure state is awaited and no Requirement is ever
        // emitted.
        val result = if (!settings.calibrationEnabled)
            CalibrationResult.none()
        else
            FilteredSampleFlow(exposureStates).first().exposure.let {
                // Equal bounds leave no range to probe. For example, min = max = 0.0 yields
                // zeroCalibration without changing the requested exposure.
                if (it.min == it.max) {
                    logError("Calibration phase: exposure min=max, zeroCalibration")
                    CalibrationResult.zeroCalibration()
                } else
                    calibrateExposure(it)
            }
        logError("Calibration phase: finished: $result")
        return result
    }

    // Gives time for exposure settings to be applied.
    private suspend fun settleExposure(exposure: Float): ExposureSample {
        mutableState.emit(CalibrationState.Requirement(exposure))
        delay(250)// time for device to change camera settings.
        return collectSample()
    }

    // Runs calibration of camera settings, returning result for entire range
    private suspend fun calibrateExposure(
        exposure: ExposureMeasurement
    ): CalibrationResult {
        logError("Calibration phase: started. exposure: $exposure")
        // The min sample is taken before the max sample, and that order is kept in the list handed
        // to the range checker.
        val min = settleExposure(exposure.min)
        val max = settleExposure(exposure.max)
        mutableState.emit(CalibrationState.Requirement(exposure.exposure)) // Revert to base exposure.
        delay(250)// time for device to change camera settings.

        val samples = listOf(min, max)
        // The checker sees exactly two samples, [min, max], and the result stores the same samples
        // as a mutable copy.
        val hash = hasher.evaluateRange(samples)
        val result = CalibrationResult(hash, samples.toMutableList())
        logError("Calibration phase: finished")

        return result
    }

    /**
     * The sample records the expectedExposure passed in by the caller, not the value of the
     * current Requirement.
     */
    override fun processFrame(img: ImageProxy, faceRoi: RectF, expectedExposure: Float): Boolean {
        if (calibrating.get()) {
            val result = frameAnalyzer.analyzeFrame(img, expectedExposure)
            logError("Calibration phase: processed. img.exposure: $expectedExposure, calibration: $result")
            // emit suspends until the waiting collector takes the sample, so it runs in its own
            // coroutine and the frame callback returns at once. Several frames can be launched
            // while calibrating, but only one is consumed.
            scope.launch {
                sampleFlow.emit(result)
            }
        }
        // Always returns false, whether or not the frame was used for calibration.
        return false
    }

    /**
     * Only emits enabled exposure states.
     */
    private class FilteredSampleFlow(
        private val flow: Flow<SNSLiveness3dFaceViewModel.ExposureState>
    ) : Flow<SNSLiveness3dFaceViewModel.ExposureState.Enabled> {

        private class FilteringCollector(
            private val collector: FlowCollector<SNSLiveness3dFaceViewModel.ExposureState.Enabled>,
        ) : FlowCollector<SNSLiveness3dFaceViewModel.ExposureState> {
            /**
             * Non-Enabled states are swallowed, so first() on this flow suspends until an Enabled
             * state arrives and then stops collecting.
             */
            override suspend fun emit(value: SNSLiveness3dFaceViewModel.ExposureState) {
                if (value is SNSLiveness3dFaceViewModel.ExposureState.Enabled) {
                    collector.emit(value)
                }
            }
        }

        override suspend fun collect(collector: FlowCollector<SNSLiveness3dFaceViewModel.ExposureState.Enabled>) {
            flow.collect(FilteringCollector(collector))
        }
    }
}
