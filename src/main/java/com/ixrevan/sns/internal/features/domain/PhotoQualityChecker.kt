/*
 * Decides whether a document photo needs a quality analysis, runs the analyzer when it does, and
 * records each outcome per side. It stores nothing itself: it forwards all reads and writes to the
 * delegate store. getPreviousPhotoQualityResult is the entry point. It reuses a stored result that
 * does not need rechecking, returns a skipped result when the stored error code is "skip", and
 * otherwise calls analyzePhoto. analyzePhoto reads the side's stored model to carry the retry
 * count forward, then writes a fresh model built from the analysis and the current settings.
 */
package com.ixrevan.sns.internal.features.domain

import android.graphics.Bitmap
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger
import com.ixrevan.sns.internal.ml.badphotos.BadPhotoSettings
import com.ixrevan.sns.internal.ml.badphotos.models.BadPhotoModel
import com.ixrevan.sns.internal.ml.badphotos.models.PhotoQualityScore
import com.ixrevan.sns.internal.ml.core.BadPhotoAnalyzer

/**
 * Analyzes photo quality and records the results of photo quality check
 */
internal class PhotoQualityChecker(
    val analyzer: BadPhotoAnalyzer,
    val delegate: PhotoQualityStore
) : PhotoQualityStore {

    /**
     * Each of the three store overrides only forwards to the delegate, so results written here are
     * visible to anyone holding the same delegate.
     */
    override fun getCheckPhotoQualityMap(side: IdentitySide): Map<String, @JvmSuppressWildcards Any?>? {
        return delegate.getCheckPhotoQualityMap(side)
    }

    override fun updateCheckPhotoQuality(side: String?, model: BadPhotoModel?) {
        delegate.updateCheckPhotoQuality(side, model)
    }

    override fun getCheckPhotoQuality(side: IdentitySide): BadPhotoModel? {
        return delegate.getCheckPhotoQuality(side)
    }

    suspend fun getPreviousPhotoQualityResult(
        bitmap: Bitmap,
        previousResult: BadPhotoModel?,
        side: IdentitySide
    ): BadPhotoAnalyzer.AnalysisResult {
        // The reuse branch is checked first, so a stored result that does not need rechecking is
        // returned even if its error code is "skip".
        val analysisResult =
            if (previousResult != null && previousResult.shouldRecheck().not()) {
                DocCaptureLogger.log("DocCapture", "taking previous quality check result")

                // Rebuilds a success from the stored fields: a missing verdict becomes an empty
                // string, a missing score 0f and a missing explanation code 0L.
                BadPhotoAnalyzer.AnalysisResult.AnalysisSuccess(
                    score = PhotoQualityScore(
                        verdict = previousResult.verdict.orEmpty(),
                        score = previousResult.score ?: 0f,
                        explanationCode = previousResult.explanationCode ?: 0L
                    )
                )
            } else if (previousResult?.errorCode == "skip") {
                BadPhotoAnalyzer.AnalysisResult.AnalysisSkipped()
            } else {
                // Reached when there is no stored result, or when the stored result needs
                // rechecking and is not marked "skip".
                analyzePhoto(bitmap = bitmap, side = side)
            }
        return analysisResult
    }

    suspend fun analyzePhoto(bitmap: Bitmap, side: IdentitySide): BadPhotoAnalyzer.AnalysisResult {
        DocCaptureLogger.log("DocCapture", "analyzePhoto ... ")
        val result = analyzer.analyze(bitmap)
        // Only a success carries a score, so skipped or failed analyses leave the retry count
        // unchanged below.
        val score = (result as? BadPhotoAnalyzer.AnalysisResult.AnalysisSuccess)?.score
        val model = getCheckPhotoQuality(side)
        val failCount = model?.retriesCount ?: 0
        val settings = BadPhotoSettings.config()
        // For example, with threshold 0.5 and a stored count of 2, a score of 0.3 gives 3, while
        // 0.7 or a null score keeps 2.
        val newFailCount = if (score != null && score.score < settings.threshold) {
            failCount + 1
        } else {
            failCount
        }

        // Replaces the side's stored model whatever it held before, always with isPreviousValid
        // false.
        updateCheckPhotoQuality(
            side = side.value,
            model = BadPhotoModel(
                errorCode = result.errorCode,
                verdict = score?.verdict,
                score = score?.score,
                explanationCode = score?.explanationCode,
                threshold = settings.threshold,
                retryLimit = settings.retryLimit,
                retriesCount = newFailCount,
                toleranceEnabled = settings.toleranceEnabled,
                isPreviousValid = false
            )
        )

        return result
    }
}
