// STAND-IN for the camera device behind androidx.camera.core (the camera library is served only outside Maven
// Central, and there is no camera on the JVM). FileCamera reads its frames from the image files named in the system
// property "camera.frames" (paths joined by the path separator), one after another in a loop, every
// "camera.frameIntervalMs" (default 33) milliseconds. The exposure compensation index (-12..12, 1/6 EV a step)
// scales each frame's brightness, so darker and brighter frames follow the index. Camera, CameraControl,
// CameraInfo, ExposureState and CameraSelector are the members of the camera library's API that the SDK calls.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Range
import android.util.Rational
import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow
import kotlin.math.roundToInt

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

interface ExposureState {
    val exposureCompensationIndex: Int
    val exposureCompensationRange: Range<Int>
    val exposureCompensationStep: Rational
    val isExposureCompensationSupported: Boolean
}

interface CameraInfo {
    val exposureState: ExposureState
}

interface CameraControl {
    /** Sets the exposure index (clamped to the range); the future gives the index set. */
    fun setExposureCompensationIndex(value: Int): ListenableFuture<Int>
}

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

/** The device: one per binding, running while started. */
class FileCamera(
    val selector: CameraSelector,
    private val useCases: List<UseCase>,
) : Camera, CameraControl, CameraInfo, ExposureState {

    private val sources: List<Bitmap> by lazy {
        System.getProperty("camera.frames").orEmpty().split(File.pathSeparator)
            .filter { it.isNotBlank() }.mapNotNull { BitmapFactory.decodeFile(it) }
    }
    private val interval = System.getProperty("camera.frameIntervalMs")?.toLongOrNull() ?: 33L
    private val running = AtomicBoolean(false)
    @Volatile
    private var closed = false
    private val analyzing = AtomicBoolean(false)
    private var thread: Thread? = null
    private var next = 0
    @Volatile
    private var current: Bitmap? = null
    @Volatile
    override var exposureCompensationIndex: Int = 0
        private set

    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this
    override val exposureState: ExposureState get() = this
    /**
     * Fixed range, step and support here; in CameraX they come from the device.
     */
    override val exposureCompensationRange: Range<Int> = Range(-12, 12)
    override val exposureCompensationStep: Rational = Rational(1, 6)
    override val isExposureCompensationSupported: Boolean = true

    init {
        useCases.filterIsInstance<ImageCapture>().forEach { it.camera = this }
    }

    override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> {
        // Out-of-range values are clamped here and the future is already resolved; CameraX instead
        // fails the future with IllegalArgumentException.
        exposureCompensationIndex = exposureCompensationRange.clamp(value)
        return ResolvableFuture.create<Int>().apply { set(exposureCompensationIndex) }
    }

    /** The last frame given out, as the sensor saw it at the exposure of that moment. */
    fun currentFrame(): Bitmap? = current

    fun start() {
        if (closed || !running.compareAndSet(false, true)) return
        thread = Thread({
            while (running.get()) {
                runCatching { produce() }
                Thread.sleep(interval)
            }
        }, "FileCamera").apply { isDaemon = true; start() }
    }

    fun stop() {
        running.set(false)
        thread = null
    }

    fun close() {
        closed = true
        stop()
        useCases.filterIsInstance<ImageCapture>().forEach { if (it.camera === this) it.camera = null }
    }

    private fun produce() {
        if (sources.isEmpty()) return
        val frame = exposed(sources[next++ % sources.size])
        current = frame
        useCases.filterIsInstance<Preview>().forEach { it.surfaceProvider?.onFrame(frame) }
        useCases.filterIsInstance<ImageAnalysis>().forEach { analysis ->
            val analyzer = analysis.analyzer ?: return@forEach
            val executor = analysis.executor ?: return@forEach
            if (!analyzing.compareAndSet(false, true)) return@forEach
            // Each analyzed frame is an ARGB_8888 copy; CameraX's ImageAnalysis gives YUV_420_888
            // images by default.
            val image = FrameImageProxy(frame.copy(Bitmap.Config.ARGB_8888, false)) { analyzing.set(false) }
            executor.execute { if (running.get()) analyzer.analyze(image) else image.close() }
        }
    }

    /** Each step of the index is 1/6 EV: the pixel values scale by 2^(index / 6). */
    private fun exposed(source: Bitmap): Bitmap {
        val gain = 2.0.pow(exposureCompensationIndex * exposureCompensationStep.toDouble())
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        if (gain != 1.0) for (i in pixels.indices) {
            val p = pixels[i]
            fun scale(shift: Int) = (((p shr shift) and 0xff) * gain).roundToInt().coerceIn(0, 255) shl shift
            pixels[i] = (p and 0xff000000.toInt()) or scale(16) or scale(8) or scale(0)
        }
        return Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }
}

private class FrameImageProxy(private val bitmap: Bitmap, private val onClose: () -> Unit) : ImageProxy {
    private val closed = AtomicBoolean(false)
    override val width: Int get() = bitmap.width
    override val height: Int get() = bitmap.height
    override fun toBitmap(): Bitmap = bitmap
    override fun close() {
        if (closed.compareAndSet(false, true)) onClose()
    }
}
