// STAND-IN for the use cases of androidx.camera.core (the camera library is served only outside Maven Central):
// Preview, ImageAnalysis and ImageCapture with the members the SDK calls. They do no work of their own; the camera
// they are bound to (androidx.camera.lifecycle.ProcessCameraProvider) feeds them the frames it reads from files.
package androidx.camera.core

import android.graphics.Bitmap
import java.io.File
import java.util.concurrent.Executor

abstract class UseCase

class Preview private constructor() : UseCase() {
    /** Where the camera shows its frames; androidx.camera.view.PreviewView hands one out. */
    fun interface SurfaceProvider {
        fun onFrame(frame: Bitmap)
    }

    @Volatile
    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        /** Gets one frame; the next one comes only after this one is closed (keep only latest). */
        fun analyze(image: ImageProxy)
    }

    @Volatile
    internal var executor: Executor? = null
    @Volatile
    internal var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
    }

    class Builder {
        fun build(): ImageAnalysis = ImageAnalysis()
    }
}

class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: android.net.Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Set by the camera this use case is bound to; null while unbound. */
    @Volatile
    internal var camera: FileCamera? = null

    /** Writes the camera's current frame to the file as a JPEG, then calls back on the executor. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val source = camera
        Thread {
            val result = runCatching {
                // With no bound camera or no frame yet this fails; CameraX takes a new picture
                // instead, and its exception also carries an error code.
                val frame = source?.currentFrame() ?: throw ImageCaptureException("Camera is closed")
                options.file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
            executor.execute {
                result.fold(
                    { callback.onImageSaved(OutputFileResults(android.net.Uri.fromFile(options.file))) },
                    { callback.onError(it as? ImageCaptureException ?: ImageCaptureException("Capture failed", it)) }
                )
            }
        }.start()
    }

    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }
}
