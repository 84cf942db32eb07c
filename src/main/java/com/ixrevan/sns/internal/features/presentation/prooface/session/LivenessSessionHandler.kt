/*
 * Drives one liveness session through phases built by the component factory: an opener that waits
 * for initialization over the repository connection, then calibration, then image gathering. Each
 * phase becomes currentPhase and is published on phaseState, so frames, repository messages and
 * the exposed state all follow the active phase. Repository messages also feed a shared result
 * holder. Whatever the outcome, the detector is stopped and the repository disconnected.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.features.data.model.prooface.CalibrationResult
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logDebug
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LivenessSessionHandler(
    private val scope: CoroutineScope,
    private val faceRepository: Liveness3dFaceRepository,
    private val faceDetector: FrameFaceDetector,
    private val componentFactory: LivenessComponentFactory,
) : LivenessSessionController {

    /**
     * Starts as the factory's state holder, so processFrame has a target before awaitResult sets
     * the opener.
     */
    private var currentPhase: LivenessStateSource = componentFactory.createStateHolder()
    private val phaseState = MutableStateFlow<LivenessStateSource?>(currentPhase)
    /**
     * Collects repository results; awaitFirstResult is read both by race and at the end of
     * executeSessionSteps.
     */
    private val terminalState = SessionResultHolder()

    // Mirrors the state of whichever phase is currently active
    private val sessionState = phaseState.transformLatest { emitAll(it?.state ?: emptyFlow()) }
        .stateIn(scope, SharingStarted.Eagerly, InitializingState)

    override fun getState(): StateFlow<SessionState> = sessionState

    override suspend fun awaitResult(): SessionTerminalState {
        logError("LivenessSessionHandler: Session started")
        return try {
            // Both the step sequence and the holder's first result are passed to race.
            val sessionResult = race(::executeSessionSteps, terminalState::awaitFirstResult)
            // Swapping in the empty state moves sessionState and frame routing off the finished
            // phase.
            setPhase(componentFactory.createEmptyState())
            logError("LivenessSessionHandler: Session finished: $sessionResult")
            sessionResult
        } catch (e: CancellationException) {
            // Rethrown so the caller's cancellation propagates instead of being turned into a
            // Failed result by the next catch.
            throw e
        } catch (e: Exception) {
            setPhase(componentFactory.createEmptyState())
            logDebug("LivenessSessionHandler: Session error: ", e)
            // Only ProofaceSessionException counts as InitFailure; any other exception maps to
            // Other.
            val result = when (e) {
                is ProofaceSessionException -> SessionTerminalState.Failed.InitFailure
                else -> SessionTerminalState.Failed.Other
            }
            result
        } finally {
            // NonCancellable lets stop run even while awaitResult is being cancelled, so the
            // detector and connection are still released.
            withContext(NonCancellable) {
                stop()
            }
        }
    }

    override fun processFrame(proxy: ImageProxy, faceBox: RectF, exposure: Float) = currentPhase.processFrame(proxy, faceBox, exposure)

    private suspend fun initializeSession(): SessionInitializer.Result {
        logError("LivenessSessionHandler: init Liveness Session")
        val opener = componentFactory.createOpener()
        setPhase(opener)
        // The opener is made the current phase before connecting, so the first repository messages
        // reach it through handleResult.
        faceRepository.connect { onRepositoryResult(it) }
        return opener.awaitInitResult()
    }

    private suspend fun executeSessionSteps(): SessionTerminalState {
        return when (val stepResult = initializeSession()) {
            // Aborted initialization is reported as InitFailure without starting calibration.
            SessionInitializer.Result.Aborted -> SessionTerminalState.Failed.InitFailure
            is SessionInitializer.Result.Ready -> {
                // Calibration must finish first, since image gathering is created with its result.
                val calibration = runCalibration(stepResult.params)
                runImageGathering(stepResult.params, calibration)
                // Finishing image gathering does not end the session on its own. The result still
                // comes from the repository's terminal message.
                terminalState.awaitFirstResult()
            }
        }
    }

    private suspend fun runCalibration(sessionParams: SessionParams): CalibrationResult {
        val calibrationSession = componentFactory.createCalibrationSession(sessionParams)
        setPhase(calibrationSession)
        return calibrationSession.runCalibration()
    }

    private suspend fun runImageGathering(sessionParams: SessionParams, calibration: CalibrationResult) {
        val imageGathering = componentFactory.createImageGatheringSession(sessionParams, calibration)
        setPhase(imageGathering)
        imageGathering.runImageGathering()
    }

    private fun stop() {
        logError("LivenessSessionHandler: stopped")
        faceDetector.stop()
        faceRepository.disconnect()
    }

    private fun onRepositoryResult(result: Liveness3dFaceRepository.LivenessRepositoryResult) {
        logError("LivenessSessionHandler: received LivenessRepository message: $result")
        // Launching in scope lets the repository callback return at once. Inside, the holder gets
        // the result before the current phase does.
        scope.launch {
            terminalState.emitResult(result)
            currentPhase.handleResult(result)
        }
    }

    private suspend fun setPhase(phase: LivenessStateSource) {
        // currentPhase is set before emitting, so processFrame reaches the new phase no later than
        // observers see it. MutableStateFlow.emit does not suspend.
        currentPhase = phase
        phaseState.emit(phase)
        logError("LivenessSessionHandler: phase: $phase")
    }
}
