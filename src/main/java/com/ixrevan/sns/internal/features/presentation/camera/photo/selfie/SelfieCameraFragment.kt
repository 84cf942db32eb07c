/*
 * Hosts the legacy selfie camera. SelfieCamera, built by SelfieCameraFactory from the arguments,
 * supplies the document type, the gallery flag and the side. CameraDelegate runs the capture, and
 * CameraController handles back presses and finish requests. A camera shot and a gallery pick both
 * reach viewModel.finish as a DocumentRef tagged with the view model's side.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo.selfie

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.databinding.FragmentCameraBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.core.presentation.camera.CameraEvent
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.presentation.camera.CameraController
import com.ixrevan.sns.internal.features.presentation.camera.CameraDelegate
import com.ixrevan.sns.internal.features.presentation.camera.options.CaptureOptions
import com.ixrevan.sns.internal.features.presentation.camera.settings.DocumentCaptureSettings
import com.ixrevan.sns.internal.features.presentation.utils.FragmentScreenMapper

/**
 * The legacy selfie screen on [SelfieCamera]: a picture, or a gallery pick when allowed, finishes it with the
 * selfie document.
 */
internal class SelfieCameraFragment : BaseViewModelFragment<FragmentCameraBinding, StringProvider.ViewState, SelfieCamera>() {

    override val screen: Screen = FragmentScreenMapper.getScreen(this)

    /**
     * The factory is given the raw arguments bundle, which LegacySelfieCapture fills with the
     * type, the gallery flag and an optional country.
     */
    override val viewModel: SelfieCamera by viewModels { SelfieCameraFactory(this, serviceLocator, arguments) }

    override val idDocSetType: String get() = viewModel.type.value

    /**
     * The controller gets a lambda, so the view model is created only when the controller first
     * needs it.
     */
    private val cameraController = CameraController(this) { viewModel }

    /**
     * viewModel.isEnabled serves as the allowGallery flag. Because delegateConfig is a lambda, the
     * view model is read only when the delegate calls it, not at construction.
     */
    private val cameraDelegate: CameraDelegate = CameraDelegate(
        fragment = this,
        stateHolder = { viewModel.cameraStateHolder },
        delegateConfig = {
            CameraDelegate.DelegateConfig(CaptureOptions(requestAutoFocus = true), DocumentCaptureSettings(viewModel.isEnabled, viewModel.type))
        },
        cameraEventHandler = { event ->
            if (event is CameraEvent.PictureTaken) viewModel.finish(DocumentRef(event.file, event.file, 0, null, false, viewModel.side))
        },
        takePictureClickHandler = { cameraDelegate.takePicture("manual_") },
        onBackPressedHandler = { cameraController.onBackPressed() },
        onGalleryResult = { result -> viewModel.finish(result.copy(side = viewModel.side)) },
    )

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCameraBinding =
        FragmentCameraBinding.inflate(inflater, container, false)

    /**
     * View states are ignored, because the delegate and the controller drive this screen.
     */
    override fun handleState(state: StringProvider.ViewState, savedInstanceState: Bundle?) = Unit

    /**
     * While the camera is shown, a finish request only hides it and returns false, so the screen
     * stays. Once the camera is hidden, the base class handles the request.
     */
    override fun onFinishCalled(finishReason: FinishReason): Boolean {
        if (cameraController.isCameraShown()) {
            cameraController.hideCamera()
            return false
        }
        return super.onFinishCalled(finishReason)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = cameraDelegate.onKeyDown(keyCode, event)
}
