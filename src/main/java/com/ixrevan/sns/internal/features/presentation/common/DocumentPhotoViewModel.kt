/*
 * Base view model for a document photo screen that turns view intents into calls on a
 * DocumentsController and turns the controller's outcomes into view events. A capture or gallery
 * pick goes to the controller. The pick outcome comes back through onDocumentsPicked, which checks
 * the bad-photo analysis and opens the viewer as blocking or OK. The viewer's answer (accept,
 * retake or upload) returns through onPreviewShown, and an upload request ends in the subclass
 * hook handleDocumentsPicked. The warning sheet lives in a single mutable flow, and the permission
 * dialog texts follow the screen config strings.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.BasePresenter.ViewEvent
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewIntent
import com.ixrevan.sns.internal.core.common.copyToTempFile
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.PickResult
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.DocumentState
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.domain.documents.UploadState
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController
import com.ixrevan.sns.internal.features.presentation.utils.PreviewPresenter
import com.ixrevan.sns.internal.features.presentation.utils.toStateFlow
import com.ixrevan.sns.internal.ml.badphotos.BadPhotoSettings
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Subclasses supply the reactions to upload completion, upload errors, per-document upload
 * results, rotation and an upload request. The flow of intents and pick results stays here.
 */
internal abstract class DocumentPhotoViewModel(
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    protected val documentsController: DocumentsController,
    private val logger: TaggedLogger,
    options: StringProvider.Options = StringProvider.Options()
) : StringProvider(commonRepository, dynamicRepository, options), PreviewPresenter {

    /**
     * Texts for the alert about missing photo library permission, filled from dynamic strings by
     * createPermissionsState.
     */
    data class PermissionsViewState(
        val message: CharSequence?,
        val positiveText: CharSequence?,
        val neutralText: CharSequence?
    )

    /**
     * Every warning carries DismissBottomSheet as its action, so the sheet's button first closes
     * the sheet and then runs the wrapped child intent, if there is one.
     */
    sealed class WarningState(val action: ViewIntent) {

        class ShowWarning(
            val title: CharSequence?,
            val buttonText: CharSequence?,
            childIntent: ViewIntent?,
        ) : WarningState(DismissBottomSheet(childIntent))

    }

    /**
     * Emits null while the screen config has no strings. Otherwise each config emission yields a
     * fresh permission state.
     */
    val dialogs: StateFlow<PermissionsViewState?> = screenConfigs()
        .map { it.strings?.createPermissionsState() }
        .toStateFlow(viewModelScope, null)

    /**
     * The current warning sheet, where null means no sheet. It is written only by
     * showWarningBottomSheet and dismissBottomSheet and exposed read-only as warnings.
     */
    private val mutableSheetState = MutableStateFlow<WarningState?>(null)
    val warnings: Flow<WarningState?> = mutableSheetState

    init {
        // The controller gets this presenter before session observation starts. Observation is dispatched, not run
        // here: a first choice that comes back at once would otherwise reach onDocumentsSelected of a subclass that
        // is not constructed yet.
        documentsController.attach(this)

        viewModelScope.launch(Dispatchers.Main) {
            documentsController.observeSession()
        }
    }

    /**
     * The sheet is cleared before the child intent runs, so a child intent that shows another
     * warning keeps its new sheet instead of having it wiped.
     */
    protected fun dismissBottomSheet(childIntent: ViewIntent?) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "dismissBottomSheet")
        mutableSheetState.value = null
        childIntent?.let { handleIntent(it) }
    }

    /**
     * The three callbacks are handed over as function references, so the controller reports
     * completion, errors and per-document results straight to the subclass overrides.
     */
    protected open fun uploadDocuments() {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "uploadDocuments")
        viewModelScope.launch {
            documentsController.uploadDocuments(
                this@DocumentPhotoViewModel::onDocumentsUploadCompleted,
                this@DocumentPhotoViewModel::onDocumentsUploadError,
                this@DocumentPhotoViewModel::onUploadResult,
            )
        }
    }

    abstract suspend fun onDocumentsUploadCompleted(result: DocumentState)

    abstract fun onUploadResult(doc: DocumentRef, state: UploadState, resultCode: Int)

    /**
     * The subclass hears of the rotation only after the controller has applied it, because both
     * steps run in order inside one coroutine.
     */
    protected fun rotateImage(file: File, rotation: Int) {
        viewModelScope.launch {
            logger.logDebug("SNSImageDocumentsAwareViewModel", "imageRotationChanged, $file, $rotation")
            documentsController.applyRotation(file, rotation)
            onImageRotated(file, rotation)
        }
    }

    protected abstract fun onImageRotated(file: File, rotation: Int)

    protected abstract fun onDocumentsUploadError(error: Throwable, requestId: String)

    /**
     * resultCode selects the branch. Activity.RESULT_OK (-1) shows progress and passes the
     * composite result, or the single doc when there is none, to the controller. Code 100 resets
     * the controller, and any other code is ignored. When reached through handleIntent, the code
     * is DocumentResultReceived.index.
     */
    fun onPhotoPickResult(doc: DocumentRef?, compositeResult: PickResult?, resultCode: Int) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "On photo pick result: $doc")
        when (resultCode) {
            Activity.RESULT_OK -> {
                showProgress(true)
                viewModelScope.launch {
                    when (compositeResult) {
                        null -> documentsController.handleDocument(doc)
                        else -> documentsController.handlePickResult(compositeResult)
                    }
                }
            }
            100 -> {
                viewModelScope.launch {
                    documentsController.reset()
                }
            }
        }
    }

    /**
     * With nothing picked yet, the view is highlighted. If any picked document came from the
     * gallery, the preview is completed. Otherwise the camera opens in non-retake mode.
     */
    fun showImageSourcePicker(viewId: Int): Job = viewModelScope.launch {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "showImageSourcePicker")
        if (documentsController.pickedDocuments().isEmpty()) {
            fireEvent(HighlightView(viewId))
        } else if (documentsController.pickedDocuments().any { it.isFromGallery }) {
            fireEvent(PreviewCompleted)
        } else {
            showCamera(false)
        }
    }

    /**
     * Accept and retake go straight to the controller. An upload request applies any pending
     * rotation and then gives a freshly loaded session and the current picks to
     * handleDocumentsPicked.
     */
    fun onPreviewShown(result: DocumentPickResult) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "onPreviewShowed, result=$result")
        when (result) {
            is DocumentPickResult.PreviewSuccess -> {
                documentsController.onPreviewSuccess(result.file)
            }
            is DocumentPickResult.PreviewRetake -> {
                documentsController.retakePreview(result.file)
                // A gallery retake ends the preview. Otherwise the camera reopens in retake mode.
                if (result.fromGallery) {
                    fireEvent(PreviewCompleted)
                } else {
                    showCamera(true)
                }
            }
            is DocumentPickResult.PreviewUploadRequest -> {
                showProgress(true)
                // Runs on the IO dispatcher. The finally block hides progress even when the
                // rotation or the session load throws.
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        // Rotation is applied only when the result has both a rotation and a file.
                        result.rotation?.let { rotation ->
                            result.file?.let { documentsController.applyRotation(it, rotation) }
                        }
                        val session = documentsController.loadSession(200)
                        handleDocumentsPicked(session, documentsController.pickedDocuments())
                    } finally {
                        showProgress(false)
                    }
                }
            }
        }
    }

    /**
     * Replaces any sheet already shown. The previous warning is not kept.
     */
    fun showWarningBottomSheet(title: CharSequence?, message: CharSequence?, event: ViewIntent?) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "showWarningBottomSheet, $title")
        mutableSheetState.value = WarningState.ShowWarning(title, message, event)
    }

    /**
     * Fires the payload only when the instructions succeeded and the payload is a ViewEvent. Any
     * other payload, or a failure, does nothing.
     */
    protected open fun onInstructionsShown(success: Boolean, payload: Parcelable?) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "On instructions showed, success=$success, payload=$payload")
        (payload as? ViewEvent)?.let {
            if (success) {
                fireEvent(it)
            }
        }
    }

    /**
     * A gallery image is copied to a temp file first. Only a non-empty path with a file scheme
     * goes on to the controller, and each early exit hides progress.
     */
    protected fun onGalleryImagePicked(context: Context, mimeType: String?, uri: Uri) {
        viewModelScope.launch {
            showProgress(true)
            val tempUri = context.copyToTempFile(mimeType, uri)
            logger.logDebug("SNSImageDocumentsAwareViewModel", "onGalleryImagePicked: temp file uri - $tempUri")
            if (tempUri == null) return@launch showProgress(false)
            if (tempUri.path.isNullOrEmpty() || tempUri.scheme?.startsWith("file") != true)
                return@launch showProgress(false)

            try {
                val file = File(tempUri.toString().replace("file://",""))
                // The temp file fills both file slots and uses the controller's default rotation.
                // The isFromGallery flag later steers showImageSourcePicker and the viewer.
                val doc = DocumentRef(
                    file,
                    file,
                    rotation = documentsController.defaultRotation(),
                    documentMetadata = null,
                    isFromGallery = true
                )
                documentsController.handleDocument(doc)
            } catch (t: Throwable) {
                logger.logError("SNSImageDocumentsAwareViewModel", t.message.orEmpty(), t)
            }
        }
    }

    /**
     * Documents are checked in list order against the session's analysis results, keyed by
     * absolute file path. The first successful analysis whose score is below the score threshold,
     * while the side's blocked attempts are still within the attempts threshold, opens a blocking
     * viewer and stops. With no such document, the last one opens with quality OK.
     */
    final override suspend fun onDocumentsPicked(session: DocumentsController.DocumentUploadSession, documents: List<DocumentRef>) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "onDocumentsPicked, $documents")
        showProgress(false)
        val results = session.analysisResults()

        val settings = BadPhotoSettings.current()
        documents.forEach {
            // A document without a file maps to an empty key, so it finds an analysis only if one
            // is stored under an empty path.
            val filePath = it.file?.absolutePath.orEmpty()
            (results[filePath] as? BadPhotoAnalyzer.AnalysisResult.AnalysisSuccess)?.let { result  ->
                val score = result.quality().value()
                // A document without a side is counted against the front side's blocked attempts.
                val imageSide = it.side ?: IdentitySide.Front
                val blockedAttemptCounter = documentsController.blockedAttempts(imageSide)?.blockedAttemptCounter() ?: 0
                // The attempts check uses <=. For example, with an attempts threshold of 2, a low
                // score blocks at counter 0, 1 or 2 and no longer blocks at 3, so the user can
                // move on after repeated low-quality attempts.
                if (score < settings.scoreThreshold() && blockedAttemptCounter <= settings.attemptsThreshold()) {
                    val props = session.properties()[DocumentsController.generateKey(it)]
                    fireEvent(
                        OpenViewer(
                            PhotoPreviewWithQuality(
                                file = it.file,
                                qualityCheckResult = PhotoPreviewWithQuality.QualityCheckResult.BLOCKING,
                                fromGallery = it.isFromGallery,
                                rotation = props?.rotation
                            )
                        )
                    )
                    logger.logDebug("SNSImageDocumentsAwareViewModel", "onDocumentsPicked, has issue with image, score=$score, blockedAttemptCounter=$blockedAttemptCounter")
                    // Returning here skips both the remaining documents and the OK viewer below.
                    return
                }
            }
        }

        // documents must not be empty, since last() throws NoSuchElementException on an empty
        // list.
        val lastDocument = documents.last()
        fireEvent(
            OpenViewer(
                PhotoPreviewWithQuality(
                    file = lastDocument.file,
                    qualityCheckResult = PhotoPreviewWithQuality.QualityCheckResult.OK,
                    fromGallery = lastDocument.isFromGallery,
                    rotation = session.properties()[DocumentsController.generateKey(lastDocument)]?.rotation
                )
            )
        )
        logger.logDebug("SNSImageDocumentsAwareViewModel", "onDocumentsPicked, no issues with images")
    }

    /**
     * Called only from an upload request in onPreviewShown, on the IO dispatcher, with progress
     * still shown until it returns.
     */
    protected abstract suspend fun handleDocumentsPicked(session: DocumentsController.DocumentUploadSession, documents: List<DocumentRef>)

    /**
     * The controller decides which event opens the camera. A null event fires nothing.
     */
    override fun showCamera(retake: Boolean) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "showCamera, retake=$retake")
        viewModelScope.launch {
            val event = documentsController.prepareCamera(retake)
            event?.let {
                fireEvent(it)
            }
        }
    }

    private fun DynamicRepository.DynamicStrings.createPermissionsState(): PermissionsViewState {
        return PermissionsViewState(
            message = getString("sns_alert_lackOfPhotoLibraryPermissions"),
            positiveText = getString("sns_alert_action_ok"),
            neutralText = getString("sns_alert_action_settings")
        )
    }

    /**
     * Public entry for the view and the same path as handleIntent.
     */
    fun dispatch(intent: ViewIntent) = handleIntent(intent)

    /** Called when the screen's picker launcher could not start; there is no other picker. */
    fun startPicker() = logger.logDebug("SNSImageDocumentsAwareViewModel", "startPicker: no picker launcher")

    fun onViewReady() {
    }

    /**
     * Only hides the progress shown when the pick began.
     */
    override fun onNothingPicked(currentResultsEmpty: Boolean) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "onNothingPicked, currentResultsEmpty=$currentResultsEmpty")
        showProgress(false)
    }

    /**
     * Each listed intent maps to one handler. Intents not listed here, such as CancelClick, are
     * logged and otherwise ignored.
     */
    override fun handleIntent(intent: ViewIntent) {
        logger.logDebug("SNSImageDocumentsAwareViewModel", "Intent: $intent")
        when (intent) {
            is InstructionsAccepted -> onInstructionsShown(true, intent.payload)
            is CameraClick -> showCamera(false)
            is DocumentResultReceived -> onPhotoPickResult(intent.documents, intent.results, intent.index)
            is UploadDocumentsEvent -> uploadDocuments()
            is ViewClick -> showImageSourcePicker(intent.viewId)
            is DismissBottomSheet -> dismissBottomSheet(intent.childIntent)
            is RotateImage -> rotateImage(intent.file, intent.rotation)
            is DocumentPicked -> onPreviewShown(intent.document)
            is PhotoPicked -> onGalleryImagePicked(intent.context, intent.galleryType, intent.uri)
        }
    }

    object PreviewCompleted : ViewEvent

    object CameraClick : ViewIntent

    object CancelClick : ViewIntent

    object RequestGalleryPermission : ViewEvent

    // regular intents and events

    data class ViewClick(val viewId: Int) : ViewIntent
    /**
     * Fired by showImageSourcePicker when no document has been picked yet.
     */
    data class HighlightView(val viewId: Int) : ViewEvent

    /**
     * Built by WarningState.ShowWarning as the sheet's action. childIntent runs after the sheet
     * closes.
     */
    data class DismissBottomSheet(val childIntent: ViewIntent?) : ViewIntent
    data class RotateImage(val file: File, val rotation: Int) : ViewIntent

    /**
     * Carries the file, quality verdict, gallery origin and session rotation for the preview
     * screen.
     */
    data class OpenViewer(val photos: PhotoPreviewWithQuality) : ViewEvent

    /**
     * index is passed to onPhotoPickResult as the result code, so -1 (Activity.RESULT_OK) and 100
     * are the values acted on.
     */
    data class DocumentResultReceived(
        val documents: DocumentRef?,
        val results: PickResult?,
        val index: Int,
    ) : ViewIntent

    object UploadDocumentsEvent : ViewIntent

    data class DocumentPicked(val document: DocumentPickResult): ViewIntent

    data class PhotoPicked(
        val context: Context,
        val galleryType: String?,
        val uri: Uri,
    ) : ViewIntent

    /**
     * handleIntent reads only payload. introParams is not used here.
     */
    data class InstructionsAccepted(val introParams: Parcelable?, val payload: Parcelable?) : ViewIntent
}
