/*
 * Runs a camera or gallery pick, shows the picked file in a simple preview screen, and passes it
 * to resultCallback only after the user confirms the upload. onCameraDocument or onGalleryDocument
 * stores the request and starts the matching picker. The picker's result is stored as
 * pendingResult, and the preview fragment is opened for REQUEST_PHOTO_VIEWER. The fragment result
 * listener then does one of three things: it applies the chosen rotation and delivers the result,
 * it re-runs the stored request on retake, or it clears both pending values.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.os.Bundle
import android.os.Parcelable
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.core.common.BundleUtils
import com.ixrevan.sns.internal.core.presentation.camera.CameraPicker
import com.ixrevan.sns.internal.features.data.model.common.DocumentPickerResult
import com.ixrevan.sns.internal.features.domain.DocumentRotator
import com.ixrevan.sns.internal.features.domain.documents.CameraRequest
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.GalleryRequest
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment

internal class DocPickerWithPreview(
    fragment: BaseFragment,
    private val documentRotator: DocumentRotator = DocumentRotator(),
    private val resultCallback: (DocumentPickerResult) -> Unit,
) : LifecycleComponent(fragment) {

    override val componentName: String get() = "DocPickerWithPreview"

    private val cameraHelper = CameraPicker(this) { documentRef ->
        openPhotoPreview(documentRef)
    }

    private val galleryHelper = GalleryPicker(this) { documentFile ->
        openPhotoPreview(documentFile)
    }

    /**
     * Both values are kept through parcelable delegates under the companion keys. pendingRequest
     * stays set until the preview reports an upload or a non-retake result, so a retake can repeat
     * it.
     */
    private var pendingRequest by parcelable<Parcelable>(PENDING_REQUEST)
    private var pendingResult by parcelable<DocumentPickerResult>(PENDING_RESULT)

    override fun onViewCreated() {
        // The listener is bound to the view lifecycle owner, so it is removed with the view and
        // set again on each onViewCreated.
        fragmentManager.setFragmentResultListener(
            REQUEST_PHOTO_VIEWER,
            fragment.viewLifecycleOwner,
            ::onFragmentResult
        )
    }

    private fun resumePendingRequest() {
        // The previous pick is dropped before picking again, so onPreviewClosed can't deliver a
        // stale file.
        pendingResult = null
        when (val request = pendingRequest) {
            is GalleryRequest -> onGalleryDocument(request)
            is CameraRequest -> onCameraDocument(request.copy(fromGallery = true))
        }
    }

    fun onCameraDocument(request: CameraRequest) {
        pendingRequest = request
        cameraHelper.takePhoto(request)
    }

    fun onGalleryDocument(request: GalleryRequest) {
        pendingRequest = request
        galleryHelper.pickDocument(request)
    }

    /**
     * The preview always starts with an OK quality check and no rotation. The chosen rotation
     * comes back in the preview result.
     */
    private fun openPhotoPreview(documentRef: DocumentPickerResult) {
        pendingResult = documentRef

        val result = PhotoPreviewWithQuality(
            file = documentRef.destination,
            qualityCheckResult = PhotoPreviewWithQuality.QualityCheckResult.OK,
            fromGallery = documentRef.fromGallery,
            rotation = null
        )

        val resultRequest = fragment.run {
            SimplePreviewFragment.newInstance(result, idDocSetType).forResult(REQUEST_PHOTO_VIEWER)
        }

        fragment.navigateTo(resultRequest, "SNSSimpleDocumentViewerFragment")
    }

    private fun onPreviewClosed(angle: Int?) {
        pendingRequest = null
        // With no pending result, for example after a repeated upload result, this returns without
        // calling resultCallback.
        val documentResult = pendingResult ?: return
        pendingResult = null
        // Rotation is applied only when both a destination file and an angle exist. With a null
        // angle, the file is delivered unchanged.
        if (documentResult.destination != null && angle != null) {
            documentRotator.applyRotation(documentResult.destination, angle)
        }
        resultCallback(documentResult)
    }

    private fun onFragmentResult(requestKey: String, data: Bundle) {
        val result = BundleUtils.getParcelable(data, "result_data", DocumentPickResult::class.java, context)
        // Any other result, including null when result_data is missing, clears both pending values
        // without a callback.
        when (result) {
            is DocumentPickResult.PreviewUploadRequest -> {
                onPreviewClosed(result.rotation)
            }

            is DocumentPickResult.PreviewRetake -> {
                resumePendingRequest()
            }

            else -> {
                pendingRequest = null
                pendingResult = null
            }
        }
    }

    private companion object {
        const val PENDING_RESULT: String = "PENDING_DOCUMENT_PICKER_RESULT"
        const val PENDING_REQUEST: String = "PENDING_DOCUMENT_PICKER_REQUEST"

        const val REQUEST_PHOTO_VIEWER: String = "REQUEST_PHOTO_VIEWER"
    }
}
