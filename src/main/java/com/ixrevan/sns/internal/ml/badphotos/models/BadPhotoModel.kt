package com.ixrevan.sns.internal.ml.badphotos.models

import java.io.Serializable

/**
 * A side's last photo-quality check: the analysis (error, verdict, score, reason), the settings it
 * was judged by, how many photos of the side scored below the threshold, and whether the score may
 * be reused.
 */
data class BadPhotoModel(
    val errorCode: String? = null,
    val verdict: String? = null,
    val score: Float? = null,
    val explanationCode: Long? = null,
    val threshold: Float? = null,
    val retryLimit: Int? = null,
    val retriesCount: Int = 0,
    val toleranceEnabled: Boolean = false,
    val isPreviousValid: Boolean = false,
) : Serializable {
    /** A score that is missing or no longer valid is checked again. */
    fun shouldRecheck(): Boolean = !isPreviousValid || score == null
}
