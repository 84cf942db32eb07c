// Stand-in for the SDK's on-device face model (an SSD network that runs on a mobile inference engine, which
// the JVM can't load). It decides from the frame's own pixels, on the model's anchor grid, as described below.
package com.ixrevan.sns.internal.ml.facedetector

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetectionResult
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector
import com.ixrevan.sns.internal.ml.facedetector.models.AnchorConfig
import com.ixrevan.sns.internal.ml.facedetector.utils.AnchorGenerator

/**
 * Looks at the frame's pixel under the centre of each anchor of a 16 x 16 SSD grid. A cell is skin when that
 * pixel is skin-toned (red over 95, green over 40, blue over 20, red at least 15 above both green and blue).
 * Skin cells that touch side by side make one face. No face: NoFace; more than one: TooManyFaces; a face whose
 * box (in the frame's pixels) is not inside [detect]'s capturing box: NotInCapturingBox; else FaceRecognized.
 */
class TfFaceDetector : FaceDetector {
    private val anchors = AnchorGenerator.INSTANCE.generateAnchors(
        AnchorConfig(1, 0.1, 0.75, GRID * 8, GRID * 8, 0.5f, 0.5f, listOf(8), listOf(1.0), interpolatedScaleAspectRatio = 0.0, isFixedAnchorSize = true)
    )

    @Volatile
    private var started = false

    override fun getName(): String = "TfFaceDetector"

    override fun isStarted(): Boolean = started

    override fun start() {
        started = true
        FaceDetectorLogger.INSTANCE.log(name, "started", null)
    }

    override fun stop() {
        started = false
        FaceDetectorLogger.INSTANCE.log(name, "stopped", null)
    }

    override fun detect(bitmap: Bitmap, viewFrame: RectF): FaceDetectionResult.Result {
        val skin = BooleanArray(anchors.size) { i ->
            val x = (anchors[i].xCenter * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
            val y = (anchors[i].yCenter * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
            isSkin(bitmap.getPixel(x, y))
        }
        val faces = mutableListOf<RectF>()
        for (start in skin.indices) {
            if (!skin[start]) continue
            // Flood fill over side-by-side skin cells; the anchors run row by row.
            var left = GRID; var top = GRID; var right = -1; var bottom = -1
            val queue = ArrayDeque(listOf(start))
            skin[start] = false
            while (queue.isNotEmpty()) {
                val cell = queue.removeFirst()
                val cx = cell % GRID; val cy = cell / GRID
                left = minOf(left, cx); top = minOf(top, cy); right = maxOf(right, cx); bottom = maxOf(bottom, cy)
                for ((nx, ny) in listOf(cx - 1 to cy, cx + 1 to cy, cx to cy - 1, cx to cy + 1)) {
                    if (nx in 0 until GRID && ny in 0 until GRID && skin[ny * GRID + nx]) {
                        skin[ny * GRID + nx] = false
                        queue.add(ny * GRID + nx)
                    }
                }
            }
            val w = bitmap.width / GRID.toFloat(); val h = bitmap.height / GRID.toFloat()
            faces.add(RectF(left * w, top * h, (right + 1) * w, (bottom + 1) * h))
        }
        return when {
            faces.isEmpty() -> FaceDetectionResult.Result.NoFace
            faces.size > 1 -> FaceDetectionResult.Result.TooManyFaces
            !viewFrame.contains(faces[0]) -> FaceDetectionResult.Result.NotInCapturingBox(faces[0])
            else -> FaceDetectionResult.Result.FaceRecognized(faces[0])
        }
    }

    private fun isSkin(pixel: Int): Boolean {
        val r = Color.red(pixel); val g = Color.green(pixel); val b = Color.blue(pixel)
        return r > 95 && g > 40 && b > 20 && r - g >= 15 && r - b >= 15
    }

    private companion object {
        const val GRID = 16
    }
}
