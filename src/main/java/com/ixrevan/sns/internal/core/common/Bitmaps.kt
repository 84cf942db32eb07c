package com.ixrevan.sns.internal.core.common

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy

/**
 * Makes bitmaps of one [config] for camera frames.
 */
internal class BitmapProvider(private val config: Bitmap.Config) {
    fun obtain(width: Int, height: Int): Bitmap = Bitmap.createBitmap(width, height, config)
}

/**
 * Makes bitmaps of one [config] for camera frames and keeps them until [release] recycles them all.
 */
internal class BitmapBuffer(private val config: Bitmap.Config) {
    /**
     * Every bitmap handed out is kept here until release, so none is recycled sooner.
     */
    private val bitmaps = mutableListOf<Bitmap>()

    /**
     * Synchronized with release, so a frame obtained meanwhile is either recycled now or kept for
     * the next release. It is never dropped between forEach and clear.
     */
    @Synchronized
    fun obtain(width: Int, height: Int): Bitmap = Bitmap.createBitmap(width, height, config).also { bitmaps += it }

    @Synchronized
    fun release() {
        // Bitmaps from this buffer must not be drawn or read after this.
        bitmaps.forEach { it.recycle() }
        bitmaps.clear()
    }
}

/**
 * Copies the frame [image] into a bitmap that [factory] gives for its width and height.
 */
internal fun convertToBitmap(image: ImageProxy, factory: (Int, Int) -> Bitmap): Result<Bitmap> = runCatching {
    val frame = image.toBitmap()
    // Frame pixels are read into ints so that the factory's bitmap, of whatever config, gets them
    // converted. A 640x480 frame takes 307,200 ints.
    val pixels = IntArray(frame.width * frame.height)
    frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
    factory(frame.width, frame.height).apply { setPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height) }
}

/** [convertToBitmap] for this frame. */
internal fun ImageProxy.toBitmap(factory: (Int, Int) -> Bitmap): Result<Bitmap> = convertToBitmap(this, factory)

object BitmapUtils {
    /**
     * A copy of [bitmap] blurred with a box of [radius] pixels each way; [recycle] lets the original go.
     */
    fun blur(bitmap: Bitmap, radius: Int, recycle: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // A box blur is separable: once along the rows, then along the columns.
        pixels = boxBlur(pixels, width, height, radius, 1, width)
        // Rows and columns swap roles here. Each line is now a column, its pixels are width apart,
        // and the columns are one apart.
        pixels = boxBlur(pixels, height, width, radius, width, 1)
        // The original is recycled only after its pixels are read. The result is a new bitmap
        // either way.
        if (recycle) bitmap.recycle()
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Averages each line of [length] pixels ([step] apart, lines [lineStep] apart) over a window of 2 * radius + 1. */
    private fun boxBlur(source: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int): IntArray {
        val out = IntArray(source.size)
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                // The window is clipped at the ends and averaged over what remains. With radius 2,
                // pixel 0 averages pixels 0..2, three values.
                val from = maxOf(0, i - radius)
                val to = minOf(length - 1, i + radius)
                for (j in from..to) {
                    val p = source[start + j * step]
                    // Alpha is shifted unsigned so that 255 stays positive. Each channel is summed
                    // on its own.
                    a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
                }
                val n = to - from + 1
                // Integer division truncates each mean. A mean is at most 255, so it fits back
                // into its byte.
                out[start + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
        return out
    }
}
