package com.ixrevan.sns.internal.ml.badphotos.models

/**
 * A photo's quality: the verdict, the score from 0 (unusable) to 1, and the reason code.
 */
data class PhotoQualityScore(val verdict: String, val score: Float, val explanationCode: Long) {
    /**
     * Same as [score], within 0..1 when built by BadPhotoAnalyzer.
     */
    fun value(): Float = score
}
