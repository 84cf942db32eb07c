/*
 * Runs a face liveness check screen. Start and stop commands for camera sessions wait until the
 * config, the camera permission and the write-settings step are all ready, and one session runs at
 * a time. UI events come in through handleIntent and are pushed into shared or state flows.
 * observeState first shows the precondition dialogs and then switches to viewStateFlow, which
 * session states feed. A session's terminal state goes to SessionFinisher, which finishes, aborts
 * or throws an error, and a watcher for an earlier selfie submission can end the screen before any
 * session answers.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.camera.core.ImageProxy
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.core.common.CompletionResult
import com.ixrevan.sns.internal.core.common.DebugSettings
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.common.collectLatestIn
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.core.presentation.camera.ExposureMeasurement
import com.ixrevan.sns.internal.features.data.model.common.AnswerType
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.ErrorInfo
import com.ixrevan.sns.internal.features.data.model.prooface.ProofFaceAnswer
import com.ixrevan.sns.internal.features.data.model.prooface.ProofFaceResult
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository
import com.ixrevan.sns.internal.features.presentation.prooface.session.CalibrationSession.CalibrationState
import com.ixrevan.sns.internal.features.presentation.prooface.session.CapturingState
import com.ixrevan.sns.internal.features.presentation.prooface.session.FinishedState
import com.ixrevan.sns.internal.features.presentation.prooface.session.InitializingState
import com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessSessionController
import com.ixrevan.sns.internal.features.presentation.prooface.session.LivenessSessionFactory
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionErrorHandler
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionProgress
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionState
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionTerminalState
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FaceFrameProcessor
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logError
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.LoggerType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The order of the property declarations matters, because Kotlin runs their initializers top to
 * bottom. exposureStateFlow reads cameraEvents, previewReadyFlow and exitFlow, and frameProcessor
 * reads errorHandler. Moving either one above the fields it uses would hand it a null field at
 * construction.
 */
@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
internal class SNSLiveness3dFaceViewModel(
    private val documentType: DocumentType,
    private val settingsRepository: SettingsRepository,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val sessionFactory: LivenessSessionFactory,
    private val selfieSubmissionWatcher: SelfieSubmissionWatcher,
    private val resultFactoryProvider: (Any?) -> ProofFaceResultFactory,
    private val faceDetector: FrameFaceDetector,
) : StringProvider(commonRepository, dynamicRepository) {

    /**
     * Enabled pairs the measurement from the latest ready camera with whether a preview-ready
     * signal has arrived since that camera event, and createExposureStateFlow produces both cases.
     */
    sealed interface ExposureState {
        data class Enabled(
            val exposure: ExposureMeasurement,
            val previewReady: Boolean,
        ) : ExposureState

        data object Disabled : ExposureState
    }

    interface ViewIntent : StringProvider.ViewIntent {

        data class OnPermissionsStatusGathered(val status: PermissionsStatus) : ViewIntent

        data class OnCameraPermissionsUpdated(val granted: Boolean) : ViewIntent

        data object OnLackOfCameraPermissionDialogCancel : ViewIntent

        data object OnWriteSystemSettingsRefused : ViewIntent

        data object OnWriteSystemSettingsPermissionDialogClosed : ViewIntent

        data object OnUiStarted : ViewIntent

        data object OnUiStopped : ViewIntent

        data class OnCameraPermissionDenied(val permanently: Boolean) : ViewIntent

        data object OnCameraStopped : ViewIntent

        data class OnCameraReady(val exposure: ExposureMeasurement) : ViewIntent

        data class OnCameraError(val error: Exception) : ViewIntent

        data object OnPreviewReady : ViewIntent

        data object OnBackClicked : ViewIntent

        data object OnTryAgainClicked : ViewIntent
    }

    /**
     * ProofFaceResultFactory builds most instances (initialState, stateFor); this class builds
     * only Empty and the DialogState values itself.
     */
    sealed class ViewState : StringProvider.ViewState.Content() {
        data object Empty : ViewState()

        data class InProgress(
            val hint: CharSequence?,
            val status: SessionProgress.Status,
        ) : ViewState()

        data class Processing(
            val hint: CharSequence?,
            val blurredImage: Bitmap?,
        ) : ViewState()

        data class SessionResult(
            val icon: Icon,
            val content: SessionResultContent,
            val tryAgainButtonState: TryAgainButtonState?,
        ) : ViewState() {

            interface SessionResultContent {
                data class Text(val title: CharSequence?, val text: CharSequence?) : SessionResultContent
                data class Tips(val title: CharSequence?, val text: CharSequence?) : SessionResultContent
            }
        }

        sealed class DialogState : ViewState() {
            data object CameraPermissionsDialog : DialogState()
            data object PermissionsCheck : DialogState()
            data class WriteSystemSettingsDialog(val warningDialog: WriteSettingsDialog) : DialogState()
        }
    }

    enum class Icon {
        APPROVED,
        PENDING,
        REJECTED,
    }

    enum class RuntimePermissionStatus {
        ENABLED,
        DISABLED,
        DISABLED_PERMANENTLY,
    }

    /**
     * mapSessionState derives this from the session state. Custom carries the exposure that a
     * calibration requirement asks for, and Unspecified leaves exposure to the camera.
     */
    sealed interface CameraState {
        sealed interface Enabled : CameraState {
            data object Unspecified : Enabled
            data class Custom(val exposure: Float) : Enabled
        }

        data object Disabled : CameraState
    }

    data class WriteSettingsDialog(
        val message: CharSequence?,
        val buttonPositive: CharSequence?,
        val buttonNegative: CharSequence?,
        val buttonNeutral: CharSequence?,
    )

    data class TryAgainButtonState(val text: CharSequence?)

    /**
     * Only the first value after checkPreconditionsFlow starts waiting is read, and its camera
     * field decides whether the permission dialog is shown.
     */
    data class PermissionsStatus(
        val writeSystemSettingsAllowed: Boolean,
        val camera: RuntimePermissionStatus,
    )

    /**
     * Inner class, so it can call finish, throwError, resetState, handleThrowable and cancel
     * initJob on the enclosing view model.
     */
    inner class SessionFinisher {
        /**
         * Only a Green answer counts as approval. Red becomes Declined only when isFinal is true,
         * so a non-final Red, or any other or null answer, becomes NotApproved and ends with
         * CompletionResult.Aborted.
         */
        private fun onAnswerReceived(isFinal: Boolean, answer: String?) {
            finishWithReason(
                if (answer == AnswerType.Green.value) {
                    ProofFaceResult.Approved
                } else if (answer == AnswerType.Red.value && isFinal) {
                    ProofFaceResult.Declined
                } else {
                    ProofFaceResult.NotApproved
                }
            )
        }

        /**
         * Approved and Declined both finish with Success, and the Declined outcome is not told
         * apart here. Cancelled, Interrupted and NotApproved abort. Error and NetworkError go to
         * throwError with the document type's value, and any other result is ignored.
         */
        fun finishWithReason(result: ProofFaceResult) {
            logError("ViewModel: finishWithReason: $result")
            when (result) {
                is ProofFaceResult.Approved, is ProofFaceResult.Declined ->
                    finish(CompletionResult.Success())
                is ProofFaceResult.Cancelled ->
                    finish(CompletionResult.Aborted)
                is ProofFaceResult.Error ->
                    throwError(result.exception, getDocumentType().value)
                is ProofFaceResult.NetworkError ->
                    throwError(result.exception, getDocumentType().value)
                ProofFaceResult.Interrupted, ProofFaceResult.NotApproved ->
                    finish(CompletionResult.Aborted)
                else -> Unit
            }
        }

        /**
         * Only Failed states reset the view and camera state. Completed forwards its answer, and
         * every other non-failed state returns without finishing.
         */
        suspend fun handleTermination(terminalState: SessionTerminalState) {
            logError("ViewModel: handleTermination: terminalState: $terminalState")
            if (terminalState !is SessionTerminalState.Failed) {
                if (terminalState is SessionTerminalState.Completed) {
                    handleResult(terminalState.result.answer)
                }
                return
            }
            resetState()
            if (terminalState is SessionTerminalState.Failed.Network) {
                // The raw network error is wrapped in SNSException.Network, and that same
                // exception is both reported through finishWithReason and logged through
                // handleThrowable.
                val exception = SNSException.Network(terminalState.error)
                finishWithReason(ProofFaceResult.NetworkError(exception))
                handleThrowable(exception)
            } else if (terminalState == SessionTerminalState.Failed.InitFailure) {
                finishWithReason(ProofFaceResult.Error(IllegalStateException("Liveness init failure")))
            } else if (terminalState == SessionTerminalState.Failed.Other) {
                // Other gets an IOException with no message, so handleThrowable never sees it and
                // it only reaches throwError.
                finishWithReason(ProofFaceResult.NetworkError(IOException()))
            }
        }

        /**
         * Launched on viewModelScope rather than the session's scope, so the answer is still
         * handled if the session scope is cancelled right after awaitResult returns.
         */
        fun handleResult(result: ProofFaceAnswer) {
            viewModelScope.launch {
                // The answer comes from this session, so the already-submitted watcher is no longer needed
                initJob.cancel()
                onAnswerReceived(result.isFinal, result.answer)
            }
        }
    }

    /**
     * Holds the last controller created by startCameraSession, which processFrame hands camera
     * frames to; frames are released while it is null.
     */
    private var session: LivenessSessionController? = null
    /**
     * Built on first use by resolveResultFactory and reused afterwards.
     */
    private var resultFactory: ProofFaceResultFactory? = null

    /**
     * Set to true by the IO job started in init once checkConfig returns, whatever the check
     * found.
     */
    private val configReadyFlow = MutableStateFlow(false)

    /**
     * A SharedFlow with no replay, so a status emitted before checkPreconditionsFlow reaches
     * first() is not seen by it.
     */
    private val permissionsStatusEvents = MutableSharedFlow<PermissionsStatus>()

    /** Emits true once the camera permission is granted. */
    private val permissionsStatusFlow = MutableStateFlow(false)

    /** Emits true once the write system settings step is passed. */
    private val writeSettingsHandledFlow = MutableStateFlow(false)

    /**
     * Carries start and stop commands as lambdas. The init pipeline keeps only the latest one
     * paired with the readiness flag. An action emitted while not ready is held and runs once all
     * three flags turn true. Because of mapLatest, a newer action cancels the one still running,
     * so a stop cancels a running startCameraSession together with its session scope.
     */
    private val actionsFlow = MutableSharedFlow<suspend () -> Unit>()

    /**
     * A StateFlow, so emitting a value equal to the current one, such as Empty twice, reaches no
     * collector.
     */
    private val viewStateFlow = MutableStateFlow<ViewState>(ViewState.Empty)

    private val finisher = SessionFinisher()

    /**
     * Each ready camera restarts the transformLatest branch in createExposureStateFlow.
     */
    private val cameraEvents = MutableSharedFlow<ExposureMeasurement>()
    private val previewReadyFlow = MutableSharedFlow<Unit>()

    /**
     * Emitted when the camera stops, and it turns the exposure state to Disabled.
     */
    private val exitFlow = MutableSharedFlow<Unit>()

    /**
     * Started eagerly in viewModelScope, so it collects camera events from construction on, even
     * before any session subscribes.
     */
    private val exposureStateFlow: StateFlow<ExposureState> = createExposureStateFlow()

    private val cameraStateFlow = MutableStateFlow<CameraState>(CameraState.Disabled)
    private val cameraStateStream: StateFlow<CameraState> = cameraStateFlow

    /**
     * Shared by the frame processor and every session the factory creates, so all their errors
     * reach handleThrowable.
     */
    private val errorHandler = SessionErrorHandler { throwable ->
        handleThrowable(throwable)
    }

    private val frameProcessor = FaceFrameProcessor(faceDetector, errorHandler)

    /**
     * Assigned in init, and cancelled by SessionFinisher.handleResult once this session itself
     * produces an answer.
     */
    private var initJob: Job

    init {
        // Suspends until the watcher reports that a selfie was already submitted, then ends the
        // screen with Success, whatever any running session is doing.
        initJob = viewModelScope.launch {
            selfieSubmissionWatcher.awaitSubmission()
            logError("ViewModel: Selfie already submitted, aborting liveness check")
            finish(CompletionResult.Success())
        }

        // Runs the latest start/stop command once all preconditions are met
        combine(
            actionsFlow,
            combine(configReadyFlow, permissionsStatusFlow, writeSettingsHandledFlow) { configReady, cameraGranted, settingsHandled ->
                configReady && cameraGranted && settingsHandled
            },
        ) { action, ready -> action to ready }
            .filter { (_, ready) -> ready }
            .map { (action, _) -> action }
            .distinctUntilChanged()
            .mapLatest { action -> action() }
            .collectIn(viewModelScope)

        // Progress is shown first, and the config check then runs on the IO dispatcher. A null
        // config routes to finishWith a network error, yet configReadyFlow is still set to true
        // afterwards.
        viewModelScope.launch {
            showProgress(true)
            viewModelScope.launch(Dispatchers.IO) {
                checkConfig()
                configReadyFlow.emit(true)
            }
        }
    }

    /**
     * Sets the camera-granted flag. A true value also ends the CameraPermissionsDialog loop in
     * checkPreconditionsFlow.
     */
    fun setCameraEnabled(enabled: Boolean) {
        viewModelScope.launch {
            permissionsStatusFlow.emit(enabled)
        }
    }

    /**
     * A denial that is not permanent aborts right away. A permanent denial fires a WriteSettings
     * event built from the three localized strings loaded in a coroutine.
     */
    private fun handleCameraPermission(permanently: Boolean) {
        if (!permanently) {
            showProgress(false)
            finish(CompletionResult.Aborted)
            return
        }
        viewModelScope.launch {
            val warning = getString("sns_alert_lackOfCameraPermissions")
            val settings = getString("sns_alert_action_settings")
            val cancel = getString("sns_alert_action_cancel")
            fireEvent(
                BasePresenter.WriteSettings(
                    warning = warning,
                    settings = settings,
                    cancel = cancel,
                )
            )
        }
    }

    /** Emits the permission check, the camera permission dialog and the write settings dialog as needed. */
    fun checkPreconditionsFlow(): Flow<ViewState> = flow {
        // Shown until the view reports a PermissionsStatus through onPermissionsStatusGathered.
        emit(ViewState.DialogState.PermissionsCheck)
        val status = permissionsStatusEvents.first()
        if (status.camera == RuntimePermissionStatus.ENABLED) {
            permissionsStatusFlow.emit(true)
        } else {
            // The StateFlow replays its current false value, so the dialog is emitted once and the
            // loop then suspends until setCameraEnabled(true) arrives. Any further false values
            // emit the dialog again.
            permissionsStatusFlow.takeWhile { !it }.collect {
                emit(ViewState.DialogState.CameraPermissionsDialog)
            }
        }
        // The write-settings dialog is needed only when the permission is missing, the feature
        // flag is on and the user has not refused before. Otherwise the step counts as passed at
        // once.
        if (!status.writeSystemSettingsAllowed &&
            FeatureFlags.writeSystemSettings().isEnabled() &&
            !settingsRepository.wasWriteSettingsRefused()
        ) {
            // Repeats the dialog for each false value until onWriteSettingsDialogClosed sets the
            // flag, which also makes observeState switch to viewStateFlow.
            writeSettingsHandledFlow.takeWhile { !it }.collect {
                emit(ViewState.DialogState.WriteSystemSettingsDialog(resolveResultFactory().writeSettingsDialog()))
            }
        } else {
            writeSettingsHandledFlow.emit(true)
        }
        logError("ViewModel: checkPreconditionsFlow done")
    }

    fun getDocumentType(): DocumentType {
        return documentType
    }

    fun getCameraState(): StateFlow<CameraState> {
        return cameraStateStream
    }

    fun emitExitSignal() {
        viewModelScope.launch {
            exitFlow.emit(Unit)
        }
    }

    fun onWriteSettingsDialogClosed() {
        viewModelScope.launch {
            writeSettingsHandledFlow.emit(true)
        }
    }

    fun emitPreviewReady() {
        viewModelScope.launch {
            previewReadyFlow.emit(Unit)
        }
    }

    fun finishWithCancel() {
        showProgress(false)
        finish(CompletionResult.Aborted)
    }

    /**
     * OnCameraStopped reaches the exposure state as Disabled through exitFlow, and
     * OnTryAgainClicked starts a camera session directly, skipping the intro check in
     * startLiveness.
     */
    fun handleViewIntent(intent: ViewIntent) {
        logError("ViewModel: intent: $intent")
        when (intent) {
            is ViewIntent.OnCameraReady -> handleCameraReady(intent.exposure)
            is ViewIntent.OnCameraStopped -> emitExitSignal()
            is ViewIntent.OnCameraError -> handleException(intent.error)
            is ViewIntent.OnPermissionsStatusGathered -> onPermissionsStatusGathered(intent.status)
            is ViewIntent.OnCameraPermissionsUpdated -> setCameraEnabled(intent.granted)
            is ViewIntent.OnCameraPermissionDenied -> handleCameraPermission(intent.permanently)
            is ViewIntent.OnWriteSystemSettingsPermissionDialogClosed -> onWriteSettingsDialogClosed()
            is ViewIntent.OnLackOfCameraPermissionDialogCancel -> finishWithCancel()
            is ViewIntent.OnWriteSystemSettingsRefused -> clearSettings()
            is ViewIntent.OnUiStarted -> onUiStarted()
            is ViewIntent.OnUiStopped -> onUiStopped()
            is ViewIntent.OnTryAgainClicked -> restartCapture()
            is ViewIntent.OnBackClicked -> onBackClicked()
            is ViewIntent.OnPreviewReady -> emitPreviewReady()
        }
    }

    fun handleCameraReady(exposure: ExposureMeasurement) {
        viewModelScope.launch {
            cameraEvents.emit(exposure)
        }
    }

    fun onPermissionsStatusGathered(status: PermissionsStatus) {
        viewModelScope.launch {
            permissionsStatusEvents.emit(status)
        }
    }

    /**
     * The processor is handed a release callback. The frame is kept only when the current
     * session's processFrame returns true; a missing session or a false result releases it at
     * once.
     */
    fun processFrame(image: ImageProxy, faceRect: RectF, exposure: Float) {
        frameProcessor.process(image) { release ->
            // Frames the session does not take are released here
            if (session?.processFrame(image, faceRect, exposure) != true) {
                release()
            }
        }
    }

    fun onUiStarted() {
        emitStartCommand()
    }

    fun onUiStopped() {
        emitStopCommand()
    }

    /**
     * Goes through actionsFlow, so it also waits for all preconditions and cancels any running
     * action through mapLatest.
     */
    fun restartCapture() {
        viewModelScope.launch {
            actionsFlow.emit { startCameraSession("Built-in front camera") }
        }
    }

    /**
     * The Error result goes to throwError through SessionFinisher, and the exception is also
     * logged with handleThrowable.
     */
    private fun handleException(exception: Exception) {
        finishWith(ProofFaceResult.Error(exception))
        handleThrowable(exception)
    }

    fun emitStartCommand() {
        viewModelScope.launch {
            actionsFlow.emit { startLiveness() }
        }
    }

    fun emitStopCommand() {
        viewModelScope.launch {
            actionsFlow.emit { resetState() }
        }
    }

    override fun onErrorCancelled(error: ErrorInfo) {
        logError("onErrorCancelled $error")
        super.onErrorCancelled(error)
        finishWith(ProofFaceResult.Cancelled)
    }

    override fun onHandleError(error: ErrorInfo) {
        logError("ViewModel: onHandleError $error")
        super.onHandleError(error)
        showProgress(true)
        restartCapture()
    }

    /**
     * On the first call the factory is built from getStrings() through the injected provider and
     * cached in resultFactory, and later calls return the cached one.
     */
    suspend fun resolveResultFactory(): ProofFaceResultFactory {
        return resultFactory
            ?: resultFactoryProvider(getStrings()).also { resultFactory = it }
    }

    fun clearSettings() {
        viewModelScope.launch {
            settingsRepository.clear()
        }
    }

    /**
     * The view is emptied first, and after 60 ms the screen finishes as Cancelled, which
     * SessionFinisher maps to Aborted.
     */
    private fun onBackClicked() {
        viewModelScope.launch {
            viewStateFlow.emit(ViewState.Empty)
            delay(60)
            finishWith(ProofFaceResult.Cancelled)
        }
    }

    fun onPreviewReadyClicked() = Unit

    /**
     * The user sees the message only in debug builds. It is always written to the local log and
     * the KIBANA logger, with an empty string standing in for a null message.
     */
    fun handleThrowable(throwable: Throwable) {
        val errorMessage = throwable.message

        if (DebugSettings.isDebug) {
            fireEvent(BasePresenter.Error("Error: $errorMessage"))
        }

        logError("ViewModel: ERROR: $errorMessage")

        LogHolder.logger(LoggerType.KIBANA).e("Prooface", errorMessage ?: "", throwable)
    }

    /**
     * Intents that are not this class's ViewIntent are only logged.
     */
    override fun handleIntent(intent: StringProvider.ViewIntent) {
        if (intent is ViewIntent) {
            handleViewIntent(intent)
            return
        }
        logError("ViewModel: Unknown intent: $intent")
    }

    /**
     * flatMapConcat finishes the inner flow before taking the next outer value.
     * checkPreconditionsFlow completes right after writeSettingsHandledFlow turns true, and the
     * conflated true then switches to viewStateFlow, which never completes. If the flag is already
     * true, viewStateFlow is used from the start.
     */
    override fun observeState(config: ScreenConfig): Flow<ViewState> {
        return writeSettingsHandledFlow.flatMapConcat { handled ->
            if (!handled) checkPreconditionsFlow() else viewStateFlow
        }
    }

    fun finishWith(result: ProofFaceResult) {
        finisher.finishWithReason(result)
    }

    private suspend fun checkConfig() {
        if (dynamicRepository.getConfig().data == null) {
            finishWith(ProofFaceResult.NetworkError(IOException("Error getting config")))
        }
    }

    private suspend fun showInitialState() {
        val state = resolveResultFactory().initialState()
        viewStateFlow.emit(state)
    }

    /**
     * The existing comment holds because restartCapture calls startCameraSession directly, not
     * this method.
     */
    private suspend fun startLiveness() {
        // When the intro feature is on, the initial state is shown and no camera session starts
        // here; its start button (restartCapture) starts it.
        if (FeatureFlags.livenessIntro().isEnabled()) {
            showInitialState()
            showProgress(false)
            return
        }
        startCameraSession("Built-in front camera")
    }

    /**
     * Also called by SessionFinisher for failed sessions; it clears the view and tells the camera
     * to turn off.
     */
    private suspend fun resetState() {
        viewStateFlow.emit(ViewState.Empty)
        cameraStateFlow.emit(CameraState.Disabled)
    }

    /**
     * The session reads exposureStateFlow to learn the camera's exposure and preview readiness,
     * and it reports errors through the shared errorHandler.
     */
    fun createSession(scope: CoroutineScope, cameraName: String): LivenessSessionController {
        return sessionFactory.createSession(scope, cameraName, exposureStateFlow, errorHandler)
    }

    /**
     * Three independent collectors on the session's state, all tied to the given scope so they
     * stop with it. One maps each state to a view state, one to a camera state, and one to the
     * progress indicator.
     */
    fun observeSession(scope: CoroutineScope, livenessSession: LivenessSessionController) {
        livenessSession.state.collectIn(scope) { sessionState ->
            logError("ViewModel: livenessSessionState: $sessionState")
            viewStateFlow.emit(resolveResultFactory().stateFor(sessionState))
        }
        livenessSession.state.collectIn(scope) { sessionState ->
            val cameraState = mapSessionState(sessionState)
            logError("ViewModel: required camera state: $cameraState")
            cameraStateFlow.emit(cameraState)
        }
        // collectLatestIn drops a pending showProgress call when a newer state arrives.
        // Initializing and calibration show progress, and capturing and finished hide it.
        livenessSession.state.collectLatestIn(scope) { sessionState ->
            val progress = when (sessionState) {
                InitializingState, is CalibrationState -> true
                is FinishedState, is CapturingState -> false
            }
            showProgress(progress)
        }
    }

    /**
     * coroutineScope ties the session and its collectors to this call, so cancelling the action
     * through mapLatest cancels all of them. The call returns only after the terminal state has
     * been handled.
     */
    suspend fun startCameraSession(cameraName: String) = coroutineScope {
        logError("ViewModel: startCameraSession")
        showProgress(true)
        viewStateFlow.emit(ViewState.Empty)
        val livenessSession = createSession(this, cameraName)
        observeSession(this, livenessSession)
        session = livenessSession
        // Suspends until the session reaches a terminal state, while frames flow in through
        // processFrame.
        val terminalState = livenessSession.awaitResult()
        showProgress(false)
        finisher.handleTermination(terminalState)
    }

    /** Camera exposure state, enabled by a ready camera and disabled when it stops. */
    fun createExposureStateFlow(): StateFlow<ExposureState> =
        merge<ExposureState>(
            cameraEvents.transformLatest<ExposureMeasurement, ExposureState> { exposure ->
                emit(ExposureState.Enabled(exposure, false))
                // Waits for the next preview-ready signal after this camera event. Because
                // previewReadyFlow keeps no replay, a signal sent before this point is missed, and
                // a new camera event cancels the wait.
                previewReadyFlow.first()
                emit(ExposureState.Enabled(exposure, true))
            },
            exitFlow.map { ExposureState.Disabled },
        )
            .onEach { logError("ViewModel: exposureState: $it") }
            .stateIn(viewModelScope, SharingStarted.Eagerly, ExposureState.Disabled)

    /**
     * Example: a calibration Requirement with exposure 0.5 yields Custom(0.5), Init or Capturing
     * yields Unspecified, and Initializing or Finished turns the camera off.
     */
    fun mapSessionState(state: SessionState): CameraState {
        return when (state) {
            is CalibrationState.Requirement -> CameraState.Enabled.Custom(state.exposure)
            CalibrationState.Init, is CapturingState -> CameraState.Enabled.Unspecified
            InitializingState, is FinishedState -> CameraState.Disabled
        }
    }
}
