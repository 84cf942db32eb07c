/*
 * Turns a camera frame into an ExposureSample. The ImageProxy is converted to an ARGB_8888 bitmap,
 * its colour and brightness are measured, and the caller's expected exposure is stored alongside
 * them.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.common.BitmapProvider
import com.ixrevan.sns.internal.core.common.convertToBitmap
import com.ixrevan.sns.internal.features.data.model.prooface.ExposureSample
import com.ixrevan.sns.internal.features.presentation.prooface.utils.BrightnessAnalyzer
import java.util.Locale

internal class FrameAnalyzer {

    private val bitmapFactory = BitmapProvider(Bitmap.Config.ARGB_8888)

    fun analyzeFrame(img: ImageProxy, expectedExposure: Float): ExposureSample {
        // A failed conversion is rethrown as IllegalStateException with the original cause, so
        // callers get an exception instead of a sample.
        val bitmap = convertToBitmap(img, bitmapFactory::obtain)
            .getOrElse { throw IllegalStateException("Failed to convert imageProxy to bitmap", it) }
        return analyzeBitmap(bitmap, expectedExposure)
    }

    fun analyzeBitmap(bitmap: Bitmap, expectedExposure: Float): ExposureSample {
        val (colour, brightness) = BrightnessAnalyzer.INSTANCE.measureBrightness(bitmap)
        // The mask drops the alpha byte and %06X pads to six uppercase hex digits. For example,
        // colour 0xFF336699 becomes "#336699", and Locale.ROOT keeps the text independent of the
        // device locale.
        return ExposureSample(expectedExposure, brightness.toFloat(), String.format(Locale.ROOT, "#%06X", 0xFFFFFF and colour))
    }

}
