/*
 * Drives FrameFaceDetector with TfFaceDetector on synthetic 160x160 frames in which skin-toned
 * rectangles on a grey background act as faces. It checks each result kind, face, no face, too
 * many faces or outside the box, against a capture box from 20 to 140. A second test checks the
 * anchors AnchorGenerator builds for a small config.
 */
package com.ixrevan.sns.internal.ml.facedetector

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector.DetectionResult
import com.ixrevan.sns.internal.ml.facedetector.models.AnchorConfig
import com.ixrevan.sns.internal.ml.facedetector.utils.AnchorGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class FaceDetectorTest {
    private fun frame(vararg faces: IntArray): Bitmap {
        val bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(120, 130, 140))
        // Each IntArray is destructured as left, top, right, bottom; right and bottom are
        // exclusive.
        for ((l, t, r, b) in faces) for (y in t until b) for (x in l until r) bitmap.setPixel(x, y, Color.rgb(220, 170, 140))
        return bitmap
    }

    /**
     * Relies on detect calling back before it returns; otherwise the !! throws.
     */
    private fun FrameFaceDetector.run(bitmap: Bitmap, box: RectF): DetectionResult {
        var result: DetectionResult? = null
        detect(bitmap, box) { result = it }
        return result!!
    }

    @Test
    fun detectorTellsFacesFromTheFramesPixels() {
        val detector = FrameFaceDetector(TfFaceDetector())
        detector.start()
        val box = RectF(20f, 20f, 140f, 140f)
        val face = detector.run(frame(intArrayOf(50, 40, 110, 120)), box)
        assertTrue(face is DetectionResult.FaceRecognizedResult)
        // The result's size is the whole frame's width, 160, not the face rectangle's.
        assertEquals(160, (face as DetectionResult.FaceRecognizedResult).size.width)
        assertTrue(detector.run(frame(), box) is DetectionResult.NoFaceResult)
        // Two faces inside the box answer TooManyFacesResult.
        assertTrue(detector.run(frame(intArrayOf(20, 20, 60, 60), intArrayOf(100, 100, 140, 140)), box) is DetectionResult.TooManyFacesResult)
        // A face at 0..60 reaches past the box's left and top edge at 20, so it answers
        // NotInCapturingBoxResult.
        assertTrue(detector.run(frame(intArrayOf(0, 0, 60, 60)), box) is DetectionResult.NotInCapturingBoxResult)
        detector.stop()
    }

    @Test
    fun interpolatedAnchorTakesTheMeanOfThisAndTheNextScale() {
        val anchors = AnchorGenerator.INSTANCE.generateAnchors(
            AnchorConfig(2, 0.2, 0.8, 4, 4, 0.5f, 0.5f, listOf(2, 4), listOf(1.0))
        )
        // The expected values: ten anchors; anchor 1's width is the geometric mean sqrt(0.2 *
        // 0.8), and anchor 9's height sqrt(0.8) equals sqrt(0.8 * 1.0).
        assertEquals(10, anchors.size)
        assertEquals(0.25f, anchors[0].xCenter)
        assertEquals(0.2f, anchors[0].width, 1e-6f)
        assertEquals(sqrt(0.2 * 0.8).toFloat(), anchors[1].width, 1e-6f)
        assertEquals(0.5f, anchors[9].xCenter)
        assertEquals(sqrt(0.8).toFloat(), anchors[9].height, 1e-6f)
    }
}
