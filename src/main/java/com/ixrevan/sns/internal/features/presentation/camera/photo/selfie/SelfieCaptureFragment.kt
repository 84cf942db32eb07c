/*
 * Hosts the selfie camera screen by wiring SelfieCameraViewModel to a CameraDelegate that shows
 * the preview and takes pictures. A capture is a round trip: the delegate's click handler sends
 * TakePictureClicked, and the view model answers with a TakePicture event. handleEvent passes that
 * event back to the delegate, and the delegate's PictureTaken event goes to the view model as the
 * result. Gallery picks take a shorter path straight to the view model. newInstance chooses
 * between this screen and the legacy one by feature flag.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.selfie

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.FragmentCameraBinding
import com.ixrevan.sns.internal.core.analytics.PermissionPayload
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.core.common.ScreenCallbacks
import com.ixrevan.sns.internal.core.presentation.camera.CameraEvent
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.presentation.camera.CameraController
import com.ixrevan.sns.internal.features.presentation.camera.CameraDelegate
import com.ixrevan.sns.internal.features.presentation.camera.options.CaptureOptions
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger
import com.ixrevan.sns.internal.features.presentation.camera.settings.DocumentCaptureSettings
import com.ixrevan.sns.internal.features.presentation.utils.FragmentScreenMapper
import com.ixrevan.sns.internal.ff.AppFeatureFlags

internal class SelfieCaptureFragment : BaseViewModelFragment<FragmentCameraBinding, SelfieCameraViewModel.ViewState, SelfieCameraViewModel>(),
    ScreenCallbacks {

    override val screen: Screen = FragmentScreenMapper.getScreen(this)

    /**
     * Built by SelfieCaptureFactory from the service locator and the fragment's arguments, which
     * newInstance fills in.
     */
    override val viewModel: SelfieCameraViewModel by viewModels {
        SelfieCaptureFactory(this, serviceLocator, arguments)
    }

    /**
     * Both helpers get lambdas instead of the view model itself, so viewModel is read only when
     * they call back and not while the fragment is being constructed.
     */
    private val cameraController = CameraController(this, { viewModel.cameraHandler })

    private val cameraDelegate = CameraDelegate(
        fragment = this,
        stateHolder = { viewModel.cameraStateHolder },
        delegateConfig = {
            CameraDelegate.DelegateConfig(
                captureOptions = CaptureOptions(requestAutoFocus = true),
                docSettings = DocumentCaptureSettings(allowGallery = viewModel.galleryAvailable, docType = viewModel.documentType)
            )
        },
        cameraEventHandler = { event ->
            if (event is CameraEvent.PictureTaken) {
                // Only PictureTaken is forwarded; every other camera event is dropped here.
                viewModel.handleIntent(SelfieCameraViewModel.ViewAction.PictureTaken(event.file))
            }
        },
        takePictureClickHandler = { viewModel.handleIntent(SelfieCameraViewModel.ViewAction.TakePictureClicked) },
        onBackPressedHandler = { cameraController.onBackPressed() },
        onGalleryResult = { result -> viewModel.handleIntent(SelfieCameraViewModel.ViewAction.GalleryResult(result)) }
    )

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCameraBinding =
        FragmentCameraBinding.inflate(inflater, container, false)

    override val closePayload: Map<String, Boolean>
        get() = permissionsPayload

    override val idDocSetType: String
        get() = viewModel.documentType.value

    override val openPayload: Map<String, Boolean>
        get() = permissionsPayload

    /**
     * Recomputed on each read, so the open and close payloads each report whether camera
     * permission is held at that moment.
     */
    val permissionsPayload: Map<String, Boolean>
        get() = mapOf(PermissionPayload.CAMERA_PERMISSION.toString() to cameraDelegate.hasCameraPermission())

    override fun handleEvent(event: BasePresenter.ViewEvent) {
        when (event) {
            is SelfieCameraViewModel.ViewEvent.TakePicture -> cameraDelegate.takePicture(event.filePrefix)
            is BasePresenter.ScreenEvent -> cameraDelegate.handleScreenEvent(event)
            else -> super.handleEvent(event)
        }
    }

    override fun onFinishCalled(finishReason: FinishReason): Boolean {
        // While the camera is shown, a finish request only hides it and returns false; the base
        // handling runs only once the camera is already hidden.
        if (cameraController.isCameraShown()) {
            cameraController.hideCamera()
            return false
        }
        return super<BaseViewModelFragment>.onFinishCalled(finishReason)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = cameraDelegate.onKeyDown(keyCode, event)

    override fun handleState(state: SelfieCameraViewModel.ViewState, savedInstanceState: Bundle?) {
        DocCaptureLogger.log("DocCapture", "handleState: $state")
        // The only state the view model emits shows the camera without progress, so that is what
        // the delegate receives here.
        cameraDelegate.update(state.showCamera, state.showTakePictureProgress)
    }

    companion object {
        fun newInstance(
            type: DocumentType,
            galleryAvailable: Boolean,
            countryCode: String?
        ): BaseFragment {
            // Falls back to the legacy screen when the feature flag is off
            if (!AppFeatureFlags.selfieCapture.isEnabled) {
                return LegacySelfieCapture.newInstance(
                    type = type,
                    galleryAvailable = galleryAvailable,
                    countryCode = countryCode
                )
            }

            return SelfieCaptureFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_DOCUMENT_TYPE", type.value)
                    putBoolean("EXTRA_GALLERY_AVAILABLE", galleryAvailable)
                    // The country code key is written only when a code is given, so a null code
                    // leaves the key absent instead of storing null.
                    if (countryCode != null) {
                        putString("EXTRA_COUNTRY_CODE", countryCode)
                    }
                }
            }
        }
    }

}
