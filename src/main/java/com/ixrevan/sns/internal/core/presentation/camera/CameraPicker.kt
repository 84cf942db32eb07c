/*
 * Takes one photo with the back camera. takePhoto binds an analysis use case and a capture use
 * case to the view's lifecycle, and the first analysed frame starts the capture, so the shot waits
 * until frames are arriving. The picture is written to a temporary JPEG in the cache. On success
 * the camera is unbound and the file is handed to onResult; on failure it is unbound, the file is
 * deleted and the error is logged.
 */
package com.ixrevan.sns.internal.core.presentation.camera

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.ixrevan.sns.internal.core.presentation.common.LifecycleComponent
import com.ixrevan.sns.internal.features.data.model.common.DocumentPickerResult
import com.ixrevan.sns.internal.features.domain.documents.CameraRequest
import java.io.File

/**
 * Takes a photo with the back camera for a [CameraRequest]: the camera is bound to the screen's view,
 * and once it gives its first frame the photo is written as a JPEG to the app's cache and handed to
 * [onResult].
 */
internal class CameraPicker(
    parent: LifecycleComponent,
    private val onResult: (DocumentPickerResult) -> Unit,
) : LifecycleComponent(parent) {

    override val componentName: String get() = "CameraPicker"

    fun takePhoto(request: CameraRequest) {
        // get() blocks until the camera provider is ready.
        val provider = ProcessCameraProvider.getInstance(context).get()
        val executor = ContextCompat.getMainExecutor(context)
        val capture = ImageCapture.Builder().build()
        val analysis = ImageAnalysis.Builder().build()
        analysis.setAnalyzer(executor) { frame ->
            frame.close()
            // Clearing the analyzer means the capture below runs for the first frame only.
            analysis.clearAnalyzer()
            capture(provider, capture, request)
        }
        provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, analysis, capture)
    }

    private fun capture(provider: ProcessCameraProvider, capture: ImageCapture, request: CameraRequest) {
        val file = File.createTempFile("sns_", ".jpg", context.cacheDir)
        capture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    provider.unbindAll()
                    // The country code and gallery flag come from the request; the MIME type is
                    // fixed because the output is always a JPEG.
                    onResult(DocumentPickerResult(file, file, request.countryCode, null, "image/jpeg", outputFileResults.savedUri, request.fromGallery))
                }

                override fun onError(exception: ImageCaptureException) {
                    provider.unbindAll()
                    file.delete()
                    logError("takePhoto", exception)
                }
            },
        )
    }
}
