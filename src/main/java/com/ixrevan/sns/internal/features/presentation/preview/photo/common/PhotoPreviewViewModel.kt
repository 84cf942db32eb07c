/*
 * Drives a photo preview. A state flow of PhotoPreviewState starts with the decoded photo, and
 * showMessage later copies a message and buttons onto it. At creation the photo is handed to the
 * base class's onPhotoPickResult as an OK result. handleDocumentsPicked accepts the documents and
 * starts the upload, which shows an uploading message. Completion without a warning finishes with
 * PreviewSuccess. A warning shows its first label with Retake and, unless it is fatal, Confirm. An
 * upload error is reported and offers Confirm to upload again, plus Retake.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.common

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewIntent
import com.ixrevan.sns.internal.core.common.decodeSampledBitmap
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.LocationUseCase
import com.ixrevan.sns.internal.features.domain.documents.DocumentLabelMapper
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.DocumentState
import com.ixrevan.sns.internal.features.domain.documents.UploadState
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepository
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import com.ixrevan.sns.internal.features.presentation.common.DocumentPhotoViewModel
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewViewModel
import com.ixrevan.sns.internal.features.presentation.utils.DocumentsController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What a photo preview screen shows: the photo, a message, and up to two buttons with the intent each
 * one sends.
 */
internal data class PhotoPreviewState(
    val bitmap: Bitmap?,
    val message: CharSequence? = null,
    val primaryButton: CharSequence? = null,
    val primaryIntent: ViewIntent? = null,
    val secondaryButton: CharSequence? = null,
    val secondaryIntent: ViewIntent? = null,
) : StringProvider.ViewState.Content()

/** Decodes [file] off the main thread for a preview. */
internal suspend fun previewBitmap(file: File?): Bitmap? = withContext(Dispatchers.IO) { file?.decodeSampledBitmap(SimplePreviewViewModel.MAX_DIMENSION) }

/**
 * The photo preview of a document step: the photo handed in ([ARG_DOCUMENT]) goes through the quality
 * check into the preview; a confirmed photo is uploaded to the applicant's [document] set and the
 * screen finishes, or shows the backend's review warning with a retake.
 */
@Suppress("UNUSED_PARAMETER")
internal open class PhotoPreviewViewModel(
    protected val document: Document,
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    locationUseCase: LocationUseCase,
    previewRepository: PreviewRepository,
    documentsController: DocumentsController,
    private val labelMapper: DocumentLabelMapper,
) : DocumentPhotoViewModel(commonRepository, dynamicRepository, documentsController, TaggedLogger("PhotoPreview")) {

    /**
     * Finishes with PreviewRetake, carrying the photo's file and whether it came from the gallery
     * (false when there is no photo).
     */
    object Retake : ViewIntent

    /**
     * Finishes with PreviewSuccess carrying the photo's file.
     */
    object Continue : ViewIntent

    /**
     * Null when the handle lacks ARG_DOCUMENT; then the bitmap and every file passed to finish are
     * null.
     */
    private val photo: DocumentRef? = handle[ARG_DOCUMENT]
    private val state = MutableStateFlow<PhotoPreviewState?>(null)
    /**
     * Set only in observeState. Until then, button titles and the uploading message resolve to
     * null.
     */
    private var strings: DynamicStrings? = null

    init {
        // state stays null until decoding ends, and filterNotNull hides that. A showMessage before
        // then has no effect, because copy on a null value yields null.
        viewModelScope.launch { state.value = PhotoPreviewState(previewBitmap(photo?.file)) }
        onPhotoPickResult(photo, null, Activity.RESULT_OK)
    }

    override fun observeState(config: ScreenConfig): Flow<PhotoPreviewState> {
        strings = config.strings
        return state.filterNotNull()
    }

    override fun handleIntent(intent: ViewIntent) = when (intent) {
        // A null photo gives isFromGallery false.
        Retake -> finish(DocumentPickResult.PreviewRetake(photo?.file, photo?.isFromGallery ?: false))
        Continue -> finish(DocumentPickResult.PreviewSuccess(photo?.file))
        else -> super.handleIntent(intent)
    }

    /** Shows [message] under the photo, with the buttons given. */
    fun showMessage(message: CharSequence?, primary: Pair<String, ViewIntent>? = null, secondary: Pair<String, ViewIntent>? = null) {
        // Each call replaces the message and both buttons and keeps the bitmap. For example,
        // uploadDocuments passes only a message, so any buttons are cleared while uploading.
        state.value = state.value?.copy(
            message = message,
            primaryButton = primary?.let { strings?.getString(it.first) }, primaryIntent = primary?.second,
            secondaryButton = secondary?.let { strings?.getString(it.first) }, secondaryIntent = secondary?.second,
        )
    }

    /**
     * Title and message are joined by a newline, with Retake as the only button.
     */
    open fun showMessage(title: String, message: String) = showMessage("$title\n$message", RETAKE)

    /**
     * Finishes the screen with PreviewRetake.
     */
    fun dismiss() = handleIntent(Retake)

    /** A retake from the preview leaves this screen for a new photo. */
    override fun showCamera(retake: Boolean) = dismiss()

    /**
     * session isn't used; every picked document is accepted and the upload starts at once.
     */
    override suspend fun handleDocumentsPicked(session: DocumentsController.DocumentUploadSession, documents: List<DocumentRef>) {
        documentsController.acceptDocuments(documents)
        uploadDocuments()
    }

    /**
     * The uploading message is shown before the base class starts the upload.
     */
    override fun uploadDocuments() {
        showMessage(strings?.getString("sns_general_state_uploading"))
        super.uploadDocuments()
    }

    /**
     * Per-document upload results and rotations leave the preview unchanged.
     */
    override fun onUploadResult(doc: DocumentRef, state: UploadState, resultCode: Int) = Unit

    override fun onImageRotated(file: File, rotation: Int) = Unit

    /** The warning whose labels are shown; a step may name the documents it takes. */
    protected open suspend fun labelled(warning: DocumentState.Warning) = warning

    override suspend fun onDocumentsUploadCompleted(result: DocumentState) {
        // Any result that isn't a Warning counts as success and finishes with the photo.
        if (result !is DocumentState.Warning) return finish(DocumentPickResult.PreviewSuccess(photo?.file))
        val labels = labelMapper.buildDocumentLabels(documentsController.getAgreementsSettings(), labelled(result), getStrings())
        // The message is the first non-null label, or null when label building failed. Example: a
        // fatal warning shows only Retake, because CONFIRM is dropped when isFatal is true.
        showMessage(labels.getOrNull()?.values?.firstOrNull { it != null }, RETAKE, CONFIRM.takeUnless { result.isFatal })
    }

    override fun onDocumentsUploadError(error: Throwable, requestId: String) {
        // The error is reported with the set type. Confirm then dispatches UploadDocumentsEvent to
        // try again, instead of Continue.
        throwError(error, document.type.value)
        showMessage(error.message, CONFIRM.first to UploadDocumentsEvent, RETAKE)
    }

    companion object {
        const val ARG_DOCUMENT = "DOCUMENT_RESULT"
        /**
         * Each pair holds a string key and its intent; showMessage resolves the key through
         * strings.
         */
        private val RETAKE = "sns_preview_photo_action_retake" to Retake
        private val CONFIRM = "sns_preview_general_action_confirm" to Continue
    }
}
