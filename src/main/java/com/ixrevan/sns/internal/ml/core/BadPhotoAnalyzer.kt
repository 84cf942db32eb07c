package com.ixrevan.sns.internal.ml.core

import android.graphics.Bitmap
import com.ixrevan.sns.internal.ml.badphotos.BadPhotoSettings
import com.ixrevan.sns.internal.ml.badphotos.models.PhotoQualityScore
import kotlin.math.sqrt

/**
 * Scores how usable a document photo is. Stand-in for the on-device quality model: the score is the
 * spread of the photo's brightness (its standard deviation over 64, at most 1), so a blank or
 * washed-out frame scores near 0 and a photo with visible content scores high. With the bad-photo
 * check off ([enabled] false) every photo is skipped.
 */
internal class BadPhotoAnalyzer(private val enabled: Boolean = true) {

    sealed class AnalysisResult(val errorCode: String?) {
        class AnalysisSuccess(val score: PhotoQualityScore) : AnalysisResult(null) {
            fun quality(): PhotoQualityScore = score
        }

        class AnalysisSkipped : AnalysisResult("skip")
    }

    fun analyze(bitmap: Bitmap): AnalysisResult {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // A disabled analyzer or a bitmap with no pixels gives AnalysisSkipped, whose error code
        // is "skip".
        if (!enabled || pixels.isEmpty()) return AnalysisResult.AnalysisSkipped()
        // Weights 299/587/114 per mille on red, green and blue; alpha is ignored. Pure white gives
        // 255, pure red 76.245.
        val luma = pixels.map { (((it shr 16) and 0xFF) * 299 + ((it shr 8) and 0xFF) * 587 + (it and 0xFF) * 114) / 1000.0 }
        val mean = luma.average()
        val deviation = sqrt(luma.sumOf { (it - mean) * (it - mean) } / luma.size)
        // A deviation of 32 gives 0.5, and 64 or more gives 1. A uniform frame scores 0.
        val score = (deviation / 64).coerceAtMost(1.0).toFloat()
        val threshold = BadPhotoSettings.current().scoreThreshold()
        // The explanation code is always 0 here.
        return AnalysisResult.AnalysisSuccess(PhotoQualityScore(if (score < threshold) "bad" else "good", score, 0L))
    }
}
