/*
 * Drives the selfie camera screen: it turns user actions into capture events, and turns captured
 * or picked images into a finished DocumentRef result. A take-picture click fires a TakePicture
 * event for the screen to carry out. The screen then reports the taken file back as PictureTaken,
 * which shows progress and finishes with a camera-sourced reference, while a gallery pick finishes
 * with the picked reference. Both results carry the side reported by cameraHandler, whose state
 * also supplies the title exposed through cameraStateHolder.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.selfie

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewIntent
import com.ixrevan.sns.internal.core.analytics.Analytics
import com.ixrevan.sns.internal.core.analytics.GlobalStatePayload
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.presentation.camera.CameraStateHolder
import com.ixrevan.sns.internal.features.presentation.camera.photo.selfie.SelfieCamera
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.LogTags
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class SelfieCameraViewModel(
    val documentType: DocumentType,
    countryCode: String?,
    stepName: String?,
    val galleryAvailable: Boolean,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val savedStateHandle: SavedStateHandle,
    cameraHandler: SelfieCamera?
) : StringProvider(commonRepository, dynamicRepository) {

    /**
     * Passes null for the camera, so the property below builds its own SelfieCamera from these
     * same arguments.
     */
    constructor(
        documentType: DocumentType,
        countryCode: String?,
        stepName: String?,
        galleryAvailable: Boolean,
        commonRepository: CommonRepository,
        dynamicRepository: DynamicRepository,
        savedStateHandle: SavedStateHandle
    ) : this(documentType, countryCode, stepName, galleryAvailable, commonRepository, dynamicRepository, savedStateHandle, null)

    /**
     * A supplied camera is used as is; otherwise one is built from the document type,
     * repositories, gallery flag, saved state and step name.
     */
    val cameraHandler: SelfieCamera = cameraHandler
        ?: SelfieCamera(documentType, commonRepository, dynamicRepository, galleryAvailable, savedStateHandle, stepName)

    sealed class ViewAction : ViewIntent {
        data object TakePictureClicked : ViewAction()
        data class PictureTaken(val file: File?) : ViewAction()
        data class GalleryResult(val result: DocumentRef) : ViewAction()
    }

    sealed class ViewEvent : BasePresenter.ViewEvent {
        data class TakePicture(val filePrefix: String) : ViewEvent()
    }

    data class ViewState(
        val showCamera: Boolean = true,
        val showTakePictureProgress: Boolean = false
    ) : StringProvider.ViewState.Content()

    val cameraStateHolder = object : CameraStateHolder {
        /**
         * Keeps only each camera state's title, and a null state gives a null title; Lazily starts
         * collecting in viewModelScope on the first subscriber, and the value stays null until
         * upstream emits.
         */
        override val state = this@SelfieCameraViewModel.cameraHandler.state.map { CameraStateHolder.State(it?.title) }
            .stateIn(viewModelScope, SharingStarted.Lazily, null)
    }

    override fun observeState(config: ScreenConfig): Flow<ViewState> {
        LogHolder.logger.i(LogTags.tagOf(this), "Camera is started. Side - ${cameraHandler.side}")
        Analytics.track(GlobalStatePayload.IdDocType, documentType.value)
        // The state never changes after this: one default ViewState with the camera shown and no
        // progress.
        return flowOf(ViewState())
    }

    override fun handleIntent(intent: ViewIntent) {
        when (intent) {
            is ViewAction.TakePictureClicked -> {
                DocCaptureLogger.log("DocCapture", "On take picture is clicked")
                // The "manual_" prefix travels with the event, and the screen hands it to the
                // camera delegate's takePicture.
                fireEvent(ViewEvent.TakePicture("manual_"))
            }
            is ViewAction.PictureTaken -> {
                LogHolder.logger.i(LogTags.tagOf(this), "Picture is taken")
                showProgress(true)
                // The same file fills both file arguments, with rotation 0 and isFromGallery
                // false; a null file is passed through as null.
                finish(
                    result = DocumentRef(intent.file, intent.file, rotation = 0, documentMetadata = null, isFromGallery = false, side = cameraHandler.side),
                )
            }
            is ViewAction.GalleryResult -> {
                // copy keeps everything from the gallery pick but replaces its side with the
                // camera's current side.
                finish(
                    result = intent.result.copy(side = cameraHandler.side),
                )
            }
            else -> Unit
        }
    }
}
