/*
 * Shows the selfie that was handed in and decides its buttons. On the first observation, the photo
 * is decoded and checked by SelfieUseCase.isBlocked off the main thread, then offered either as
 * retake-only or as confirm-and-retake. Confirm uploads the file and finishes with PreviewSuccess,
 * while a failed upload reports the error and brings back both buttons with its message. Retake
 * finishes with PreviewRetake. Texts come from the strings kept by observeState, so every text is
 * null before that call.
 */
package com.ixrevan.sns.internal.features.presentation.preview.selfie

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.repository.applicant.Try
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings
import com.ixrevan.sns.internal.features.domain.LocationUseCase
import com.ixrevan.sns.internal.features.domain.SelfieUseCase
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.PhotoPreviewState
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.PhotoPreviewViewModel
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.previewBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The selfie preview: shows the selfie handed in ([PhotoPreviewViewModel.ARG_DOCUMENT]); a selfie too
 * poor to send can only be retaken, a good one is uploaded on confirm and the screen finishes.
 */
@Suppress("UNUSED_PARAMETER")
internal class SelfieViewModel(
    private val document: Document,
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val selfieUseCase: SelfieUseCase,
    locationUseCase: LocationUseCase,
) : StringProvider(commonRepository, dynamicRepository) {

    object Confirm : ViewIntent

    object Retake : ViewIntent

    /**
     * Null when no document was handed in; Confirm then does nothing and Retake finishes with no
     * file.
     */
    private val photo: DocumentRef? = handle[PhotoPreviewViewModel.ARG_DOCUMENT]
    /**
     * Null until the first check ends; filterNotNull keeps the view from seeing that empty start.
     */
    private val state = MutableStateFlow<PhotoPreviewState?>(null)
    private var strings: DynamicStrings? = null

    override fun observeState(config: ScreenConfig): Flow<PhotoPreviewState> {
        strings = config.strings
        viewModelScope.launch {
            val bitmap = previewBitmap(photo?.file)
            // A null bitmap is never checked and counts as not blocked, so it still gets Confirm
            // and Retake.
            val blocked = bitmap != null && withContext(Dispatchers.Default) { selfieUseCase.isBlocked(bitmap) }
            state.value = if (blocked) {
                PhotoPreviewState(bitmap, text("sns_preview_imageIssues_subtitle"), text("sns_preview_photo_action_retake"), Retake)
            } else {
                ready(bitmap, null)
            }
        }
        return state.filterNotNull()
    }

    private fun text(key: String) = strings?.getString(key)

    private fun ready(bitmap: android.graphics.Bitmap?, message: CharSequence?) = PhotoPreviewState(
        bitmap, message, text("sns_preview_general_action_confirm"), Confirm, text("sns_preview_general_action_retake"), Retake,
    )

    override fun handleIntent(intent: ViewIntent) {
        when (intent) {
            // isFromGallery falls back to false when there is no photo.
            Retake -> finish(DocumentPickResult.PreviewRetake(photo?.file, photo?.isFromGallery ?: false))
            Confirm -> upload()
        }
    }

    private fun upload() {
        val file = photo?.file ?: return
        val bitmap = state.value?.bitmap
        // Keeps the bitmap but passes no button texts or intents while the upload runs.
        state.value = PhotoPreviewState(bitmap, text("sns_general_state_uploading"))
        viewModelScope.launch {
            when (val result = selfieUseCase.upload(document, file)) {
                is Try.Success -> finish(DocumentPickResult.PreviewSuccess(file))
                is Try.Failure -> {
                    // The error is reported with the document's type before the buttons come back
                    // with its message, so the user can confirm again or retake.
                    throwError(result.error, document.type.value)
                    state.value = ready(bitmap, result.error.message)
                }
            }
        }
    }
}
