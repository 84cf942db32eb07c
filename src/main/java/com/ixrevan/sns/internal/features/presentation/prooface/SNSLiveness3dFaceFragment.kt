/*
 * Runs the liveness camera screen for SNSLiveness3dFaceViewModel. Lifecycle steps and button taps
 * go to the view model as intents. It answers with view states such as hints, results and
 * permission dialogs, with a camera state that binds or unbinds the front camera and sets its
 * exposure, and with events that finish the screen or show dialogs. Each analysis frame goes to
 * processFrame, together with the capture box and the exposure in use, on one worker thread that
 * the fragment owns. The camera must be bound before frames, exposure changes or preview-ready
 * news can happen, and it is unbound when the view goes.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BaseBindingFragment
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.databinding.SnsFragmentLivenessBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.presentation.camera.ExposureMeasurement
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.ErrorInfo
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel.CameraState
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel.ViewIntent
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel.ViewState
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * The liveness check screen: it asks for the camera, shows the front camera while the session calibrates the
 * exposure and captures the face, hands each frame to the view model, and finishes with the session's outcome
 * ([com.ixrevan.sns.internal.core.common.CompletionResult], as [BaseFragment.KEY_RESULT]).
 */
internal open class SNSLiveness3dFaceFragment :
    BaseBindingFragment<SnsFragmentLivenessBinding, ViewState, SNSLiveness3dFaceViewModel>() {

    override val screen = Screen.LivenessScreen

    private val livenessViewModel: SNSLiveness3dFaceViewModel by viewModels {
        // Without the argument, the check runs as a selfie.
        SNSLiveness3dFaceViewModelFactory(serviceLocator, DocumentType(requireArguments().getString(ARG_DOCUMENT_TYPE) ?: SELFIE))
    }

    /**
     * Registered as a field, since the Activity Result API needs registration before the fragment
     * is created. A refusal counts as permanent when the system would no longer show a rationale
     * for the camera.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        livenessViewModel.handleViewIntent(
            if (granted) ViewIntent.OnCameraPermissionsUpdated(true)
            else ViewIntent.OnCameraPermissionDenied(permanently = !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
        )
    }

    /**
     * Non-null exactly while the camera is bound. applyCameraState and unbindCamera use it to
     * decide whether there is work to do.
     */
    private var camera: Camera? = null
    /**
     * Created in bindCamera and shut down in unbindCamera, one per binding.
     */
    private var analyzer: ExecutorService? = null
    /** The exposure (EV) asked of the camera now; calibration samples are taken at it. */
    @Volatile
    private var exposure = 0f

    override fun getViewModel() = livenessViewModel

    override fun getIdDocSetType(): String = livenessViewModel.getDocumentType().value

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentLivenessBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back does not pop the screen itself; it is only reported as an intent to the view model.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { livenessViewModel.handleViewIntent(ViewIntent.OnBackClicked) }
        livenessViewModel.viewEvents.collectIn(viewLifecycleOwner) { handleEvent(it) }
        livenessViewModel.progressState.collectIn(viewLifecycleOwner) { binding?.progress?.isVisible = it }
        livenessViewModel.getCameraState().collectIn(viewLifecycleOwner) { applyCameraState(it) }
        binding?.tryAgainButton?.setOnClickListener { livenessViewModel.handleViewIntent(ViewIntent.OnTryAgainClicked) }
        // Each change of the stream state retries the ready check, because the camera can be bound
        // before frames flow.
        binding?.preview?.previewStreamState?.observe(viewLifecycleOwner) { reportPreviewReady() }
    }

    override fun onStart() {
        super.onStart()
        livenessViewModel.handleViewIntent(ViewIntent.OnUiStarted)
    }

    override fun onStop() {
        // Sent before super.onStop, while the fragment still counts as started.
        livenessViewModel.handleViewIntent(ViewIntent.OnUiStopped)
        super.onStop()
    }

    override fun onDestroyView() {
        // Releases the camera and shuts the analyzer thread while the preview view still exists.
        unbindCamera()
        super.onDestroyView()
    }

    /**
     * Visibility is set for every state first, so a leftover processing image or button never
     * stays on screen. The hint takes the text of whichever state carries one, and otherwise null.
     */
    override fun render(state: ViewState, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.processingImage.isVisible = state is ViewState.Processing
        binding.tryAgainButton.isVisible = state is ViewState.SessionResult && state.tryAgainButtonState != null
        // A result shows its content's title as the hint and also sets the button text. Content of
        // any other kind leaves the hint null.
        binding.hint.text = when (state) {
            is ViewState.InProgress -> state.hint
            is ViewState.Processing -> state.hint.also { binding.processingImage.setImageBitmap(state.blurredImage) }
            is ViewState.SessionResult -> when (val content = state.content) {
                is ViewState.SessionResult.SessionResultContent.Text -> content.title
                is ViewState.SessionResult.SessionResultContent.Tips -> content.title
                else -> null
            }.also { binding.tryAgainButton.text = state.tryAgainButtonState?.text }
            else -> null
        }
        when (state) {
            // Told once the view model, which shows this state first, waits for the answer.
            ViewState.DialogState.PermissionsCheck -> binding.root.post {
                // Settings.System.canWrite reports whether the app may change system settings, and
                // the camera answer comes from the same check as hasCameraPermission.
                livenessViewModel.handleViewIntent(
                    ViewIntent.OnPermissionsStatusGathered(
                        SNSLiveness3dFaceViewModel.PermissionsStatus(
                            writeSystemSettingsAllowed = Settings.System.canWrite(requireContext()),
                            camera = if (hasCameraPermission()) SNSLiveness3dFaceViewModel.RuntimePermissionStatus.ENABLED
                            else SNSLiveness3dFaceViewModel.RuntimePermissionStatus.DISABLED,
                        )
                    )
                )
            }
            // The request is launched on each render of this state, and its answer comes back
            // through cameraPermission.
            ViewState.DialogState.CameraPermissionsDialog -> cameraPermission.launch(Manifest.permission.CAMERA)
            is ViewState.DialogState.WriteSystemSettingsDialog -> showWriteSettingsDialog(state.warningDialog)
            else -> Unit
        }
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private fun handleEvent(event: BasePresenter.ViewEvent) {
        when (event) {
            is BasePresenter.Finish -> {
                // A result that is not Serializable is passed as null.
                finishWithResult(Activity.RESULT_OK, bundleOf(BaseFragment.KEY_RESULT to event.result as? Serializable))
                // With nothing on the back stack to return to, the activity is finished too.
                if (parentFragmentManager.backStackEntryCount == 0) requireActivity().finish()
            }
            is BasePresenter.Error -> SNSAlertDialogBuilder(requireContext())
                .setMessage(event.message)
                .setPositiveButton(TRY_AGAIN) { _, _ -> livenessViewModel.onHandleError(ErrorInfo(event.message)) }
                .setNegativeButton(CANCEL) { _, _ -> livenessViewModel.onErrorCancelled(ErrorInfo(event.message)) }
                .setCancelable(false)
                .show()
            // The camera permission was refused for good: it can be given in the app's system settings.
            is BasePresenter.WriteSettings -> SNSAlertDialogBuilder(requireContext())
                .setMessage(event.warning)
                .setPositiveButton(event.settings) { _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
                }
                .setNegativeButton(event.cancel) { _, _ -> livenessViewModel.handleViewIntent(ViewIntent.OnLackOfCameraPermissionDialogCancel) }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Opening settings and the dismiss button both report the dialog closed. The neutral button
     * reports the refusal first and then the close, so the refusal is known before the close is
     * handled.
     */
    private fun showWriteSettingsDialog(dialog: SNSLiveness3dFaceViewModel.WriteSettingsDialog) {
        SNSAlertDialogBuilder(requireContext())
            .setMessage(dialog.message)
            .setPositiveButton(dialog.buttonPositive) { _, _ ->
                startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
                livenessViewModel.handleViewIntent(ViewIntent.OnWriteSystemSettingsPermissionDialogClosed)
            }
            .setNegativeButton(dialog.buttonNegative) { _, _ -> livenessViewModel.handleViewIntent(ViewIntent.OnWriteSystemSettingsPermissionDialogClosed) }
            .setNeutralButton(dialog.buttonNeutral) { _, _ ->
                livenessViewModel.handleViewIntent(ViewIntent.OnWriteSystemSettingsRefused)
                livenessViewModel.handleViewIntent(ViewIntent.OnWriteSystemSettingsPermissionDialogClosed)
            }
            .setCancelable(false)
            .show()
    }

    /** Turns the front camera on or off and sets its exposure as the session asks. */
    private fun applyCameraState(state: CameraState) {
        // Only a bound camera is unbound and reported stopped, so repeated Disabled states send
        // OnCameraStopped once.
        if (state == CameraState.Disabled) {
            if (camera != null) {
                unbindCamera()
                livenessViewModel.handleViewIntent(ViewIntent.OnCameraStopped)
            }
            return
        }
        // Binds on first use; later states only change the exposure.
        val camera = camera ?: bindCamera()
        val step = camera.cameraInfo.exposureState.exposureCompensationStep.toFloat()
        // Written before the camera is told, so frames analyzed from here on carry the asked
        // value. Enabled states other than Custom ask for 0 EV.
        exposure = (state as? CameraState.Enabled.Custom)?.exposure ?: 0f
        // Compensation is set in index steps. With a step of 0.5 EV and 1.2 EV asked, 1.2 / 0.5 =
        // 2.4, which rounds to index 2.
        camera.cameraControl.setExposureCompensationIndex((exposure / step).roundToInt())
        reportPreviewReady()
    }

    /**
     * Tells the view model that the preview shows frames. It listens for that only once it has taken the camera's
     * exposure, so the news is posted after the work queued now, and told again with each camera change.
     */
    private fun reportPreviewReady() {
        val preview = binding?.preview ?: return
        // Waits PREVIEW_READY_DELAY_MS and then checks again, so a camera unbound or a stream
        // stopped in between sends nothing.
        preview.postDelayed({
            if (camera != null && preview.previewStreamState.value == PreviewView.StreamState.STREAMING) {
                livenessViewModel.handleViewIntent(ViewIntent.OnPreviewReady)
            }
        }, PREVIEW_READY_DELAY_MS)
    }

    private fun bindCamera(): Camera {
        val binding = binding!!
        // get() waits for the provider's future to complete.
        val provider = ProcessCameraProvider.getInstance(requireContext()).get()
        val preview = Preview.Builder().build().apply { setSurfaceProvider(binding.preview.surfaceProvider) }
        // A fresh single thread for each binding, so frames are analyzed one at a time and in
        // order.
        val executor = Executors.newSingleThreadExecutor().also { analyzer = it }
        val analysis = ImageAnalysis.Builder().build().apply { setAnalyzer(executor, ::analyze) }
        // Bound to the view's lifecycle, so CameraX also closes these use cases when the view is
        // destroyed.
        val camera = provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis)
        this.camera = camera
        val state = camera.cameraInfo.exposureState
        val step = state.exposureCompensationStep.toFloat()
        // Reports the current, lowest and highest exposure in EV by multiplying each index by the
        // step. For example, a range of -6..6 at 1/3 EV gives -2.0..2.0 EV, and the current index
        // 0 gives 0.
        livenessViewModel.handleViewIntent(
            ViewIntent.OnCameraReady(
                ExposureMeasurement(
                    state.exposureCompensationIndex * step, state.exposureCompensationRange.lower * step, state.exposureCompensationRange.upper * step,
                )
            )
        )
        return camera
    }

    private fun unbindCamera() {
        camera ?: return
        // Cleared first, so a second call, whether from a Disabled state or from onDestroyView,
        // returns early.
        camera = null
        // unbindAll drops every use case bound to the process-wide provider, not only these two.
        ProcessCameraProvider.getInstance(requireContext()).get().unbindAll()
        // shutdown lets a running analysis finish but accepts no new frames.
        analyzer?.shutdown()
        analyzer = null
    }

    /** The face must lie inside the middle of the frame, a tenth of it off each side. */
    private fun analyze(image: ImageProxy) {
        // For example, a 640x480 frame gives the box from 64,48 to 576,432.
        val box = RectF(image.width * 0.1f, image.height * 0.1f, image.width * 0.9f, image.height * 0.9f)
        // Runs on the analyzer thread, while exposure is written on the main thread; that is why
        // the field is @Volatile.
        livenessViewModel.processFrame(image, box, exposure)
    }

    companion object {
        const val ARG_DOCUMENT_TYPE = "document_type"
        private const val SELFIE = "SELFIE"
        private const val TRY_AGAIN = "Try again"
        private const val CANCEL = "Cancel"
        private const val PREVIEW_READY_DELAY_MS = 100L

        /**
         * Always builds the default-look subclass; the type defaults to SELFIE, the same fallback
         * the view model factory gets when the argument is missing.
         */
        fun newInstance(documentType: String = SELFIE): SNSLiveness3dFaceFragment =
            SNSDefaultLiveness3dFaceFragment().apply { arguments = bundleOf(ARG_DOCUMENT_TYPE to documentType) }
    }
}
