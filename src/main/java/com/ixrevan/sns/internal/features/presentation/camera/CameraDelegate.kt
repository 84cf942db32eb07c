package com.ixrevan.sns.internal.features.presentation.camera

import android.Manifest
import android.net.Uri
import android.view.KeyEvent
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.internal.core.common.PermissionHelper
import com.ixrevan.sns.internal.core.common.collectStates
import com.ixrevan.sns.internal.core.common.copyToTempFile
import com.ixrevan.sns.internal.core.common.openApplicationSettings
import com.ixrevan.sns.internal.core.presentation.camera.CameraEvent
import com.ixrevan.sns.internal.core.presentation.common.LifecycleComponent
import com.ixrevan.sns.internal.features.data.model.common.DocumentRef
import com.ixrevan.sns.internal.features.presentation.camera.options.CaptureOptions
import com.ixrevan.sns.internal.features.presentation.camera.settings.DocumentCaptureSettings
import java.io.File
import kotlinx.coroutines.launch

/**
 * The camera part of a capture screen (layout fragment_camera): asks for the camera permission, shows the camera's
 * preview, takes pictures into the app's cache and picks from the gallery when the settings allow it. Every
 * screen-owned value is read through a lambda, so the delegate can be built while the fragment is.
 */
internal class CameraDelegate(
    fragment: BaseFragment,
    private val stateHolder: () -> CameraStateHolder,
    private val delegateConfig: () -> DelegateConfig,
    private val cameraEventHandler: (CameraEvent) -> Unit,
    private val takePictureClickHandler: () -> Unit,
    private val onBackPressedHandler: () -> Unit,
    private val onGalleryResult: (DocumentRef) -> Unit,
) : LifecycleComponent(fragment) {

    /**
     * Read through the lambda at each use, so the latest config is seen when the camera starts.
     */
    data class DelegateConfig(val captureOptions: CaptureOptions, val docSettings: DocumentCaptureSettings)

    override val componentName: String = "CameraDelegate"

    private val camera by viewById(R.id.sns_camera)
    private val preview by viewById(R.id.sns_camera_preview)
    private val title by viewById(R.id.sns_camera_title)
    private val takePictureButton by viewById(R.id.sns_camera_take_picture)
    private val galleryButton by viewById(R.id.sns_camera_gallery)
    private val progress by viewById(R.id.sns_camera_progress)

    private var imageCapture: ImageCapture? = null
    private var dialog: AlertDialog? = null

    /**
     * Registered at construction, because the Activity Result API requires registration before the
     * fragment is started.
     */
    private val permissionRequest = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCamera() else showPermissionDialog()
    }

    /**
     * A cancelled pick gives a null uri and nothing happens.
     */
    private val galleryPicker = fragment.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(::onGalleryPicked)
    }

    fun hasCameraPermission(): Boolean = PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)

    override fun onViewCreated() {
        takePictureButton?.setOnClickListener { takePictureClickHandler() }
        galleryButton?.isVisible = delegateConfig().docSettings.allowGallery
        // Any image type may be picked; its MIME type is passed to the temp-file copy.
        galleryButton?.setOnClickListener { galleryPicker.launch(arrayOf("image/*")) }
        // A null state clears the title.
        stateHolder().state.collectStates(viewLifecycleOwner) { (title as? TextView)?.text = it?.title }
        // A denial shows the dialog; a grant starts the camera from the result callback.
        if (hasCameraPermission()) startCamera() else permissionRequest.launch(Manifest.permission.CAMERA)
    }

    /** Back from the system settings with the permission granted starts the camera. */
    override fun onResumed() {
        // This runs on every resume; the null check keeps a running camera from being bound twice,
        // and a missing view keeps it from starting.
        if (view != null && imageCapture == null && hasCameraPermission()) {
            dialog?.dismiss()
            startCamera()
        }
    }

    override fun onViewDestroyed() {
        // Clearing imageCapture lets the next view start its own camera; the binding ends with the
        // view's lifecycle.
        dialog?.dismiss()
        dialog = null
        imageCapture = null
    }

    /** Binds the camera to the view's lifecycle: the selfie camera faces the user, any other the document. */
    private fun startCamera() {
        // Without a PreviewView in the layout, the camera never starts.
        val previewView = preview as? PreviewView ?: return
        // Captured now, so the binding belongs to the view that asked, even if the listener runs
        // later.
        val owner = viewLifecycleOwner
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            // The provider arrives later: a camera already bound in the meantime, or a destroyed
            // view, stops this bind.
            if (imageCapture != null || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return@addListener
            val capture = ImageCapture.Builder().build()
            val cameraPreview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // Compared by the document type's value; only "SELFIE" uses the front camera.
            val selector = if (delegateConfig().docSettings.docType.value == "SELFIE") CameraSelector.DEFAULT_FRONT_CAMERA
            else CameraSelector.DEFAULT_BACK_CAMERA
            // get() doesn't block here, because the listener runs only once the future is done.
            providerFuture.get().bindToLifecycle(owner, selector, cameraPreview, capture)
            // Set after binding, so takePicture and the keys see a camera only once it is bound.
            imageCapture = capture
            log("Camera started")
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Takes a picture into a new file of the app's cache named with [filePrefix]; the file (null when the capture
     * failed) goes to the screen as [CameraEvent.PictureTaken]. Without a started camera nothing is taken.
     */
    fun takePicture(filePrefix: String) {
        val capture = imageCapture ?: return log("No camera to take a picture with")
        // E.g. a prefix "doc_" gives cacheDir/doc_<millis>.jpg.
        val file = File(context.cacheDir, "$filePrefix${System.currentTimeMillis()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        // Callbacks run on the main thread, so pictureTaken may touch views.
        capture.takePicture(options, ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) = pictureTaken(file)

            override fun onError(exception: ImageCaptureException) {
                logError("Taking a picture failed", exception)
                // A failed capture still reaches the screen, with a null file, so the screen is
                // not left waiting.
                pictureTaken(null)
            }
        })
    }

    /** The camera is done once it has its picture: it hides, so the screen can finish with the picture. */
    private fun pictureTaken(file: File?) {
        camera?.isVisible = false
        cameraEventHandler(CameraEvent.PictureTaken(file))
    }

    fun handleScreenEvent(event: BasePresenter.ScreenEvent) = log("Screen event $event")

    /** Back goes to the screen's Back handler; the camera and volume keys take a picture while the camera runs. */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = when (keyCode) {
        // Consumed here; the screen's handler decides what Back does.
        KeyEvent.KEYCODE_BACK -> true.also { onBackPressedHandler() }
        KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP ->
            true.also { if (imageCapture != null) takePictureClickHandler() }
        else -> null
    }

    fun update(showCamera: Boolean, showProgress: Boolean) {
        // Hides only the preview, and the camera stays bound; during progress the capture button
        // is disabled.
        preview?.isVisible = showCamera
        takePictureButton?.isEnabled = !showProgress
        progress?.isVisible = showProgress
    }

    /** Without the permission there is no camera: the dialog leads to the app's settings, or back. */
    private fun showPermissionDialog() = launch { strings ->
        dialog = SNSAlertDialogBuilder(context)
            .setMessage(strings("sns_alert_lackOfCameraPermissions"))
            .setPositiveButton(strings("sns_alert_action_settings")) { _, _ -> activity.openApplicationSettings() }
            .setNegativeButton(strings("sns_alert_action_cancel")) { _, _ -> onBackPressedHandler() }
            .setCancelable(false)
            .show()
    }

    private fun onGalleryPicked(uri: Uri) {
        // Runs in the fragment's scope, so the copy is cancelled when the fragment is destroyed.
        fragment.lifecycleScope.launch {
            // A failed copy drops the pick without notice, and the camera stays shown.
            val copy = context.copyToTempFile(context.contentResolver.getType(uri), uri)?.path?.let(::File) ?: return@launch
            // Hidden only after the copy succeeds.
            camera?.isVisible = false
            // The copy stands as both file references, unrotated, with no metadata, and is marked
            // as from the gallery.
            onGalleryResult(DocumentRef(copy, copy, rotation = 0, documentMetadata = null, isFromGallery = true))
        }
    }
}
