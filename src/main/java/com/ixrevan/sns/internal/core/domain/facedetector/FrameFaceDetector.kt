/*
 * Runs a face detector on camera frames and turns each of its four verdicts into a result that
 * keeps the frame's bitmap. start and stop are handed on to the detector, and detect maps the
 * verdict and passes the result to the callback.
 */
package com.ixrevan.sns.internal.core.domain.facedetector

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size

/**
 * Runs a [FaceDetector] on camera frames and hands each frame back with what was found in it.
 */
internal class FrameFaceDetector(private val detector: FaceDetector) {

    fun start() {
        // The detector's own flag keeps a second start from reaching it.
        if (!detector.isStarted) detector.start()
    }

    fun stop() = detector.stop()

    fun detect(bitmap: Bitmap, viewFrame: RectF, callback: (DetectionResult) -> Unit) {
        // The face rectangles are dropped; only a recognized face adds the frame's width and
        // height.
        val result = when (val found = detector.detect(bitmap, viewFrame)) {
            FaceDetectionResult.Result.NoFace -> DetectionResult.NoFaceResult(bitmap)
            FaceDetectionResult.Result.TooManyFaces -> DetectionResult.TooManyFacesResult(bitmap)
            is FaceDetectionResult.Result.NotInCapturingBox -> DetectionResult.NotInCapturingBoxResult(bitmap)
            is FaceDetectionResult.Result.FaceRecognized -> DetectionResult.FaceRecognizedResult(bitmap, Size(bitmap.width, bitmap.height))
        }
        // The callback runs before detect returns, on the caller's thread.
        callback(result)
    }

    sealed class DetectionResult(val bitmap: Bitmap) {
        class NoFaceResult(bitmap: Bitmap) : DetectionResult(bitmap)
        class TooManyFacesResult(bitmap: Bitmap) : DetectionResult(bitmap)
        class NotInCapturingBoxResult(bitmap: Bitmap) : DetectionResult(bitmap)

        /** The frame, with its [size]. */
        class FaceRecognizedResult(bitmap: Bitmap, val size: Size) : DetectionResult(bitmap)
    }
}
