/*
 * Declares where each identity side's photo-quality result is kept, keyed by the side's wire name,
 * and turns one result into a flat parameter map for analytics.
 */
package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.ml.badphotos.models.BadPhotoModel

/**
 * Keeps each side's photo-quality check (by the side's wire name).
 */
internal interface PhotoQualityStore {
    /**
     * By default the map is always empty and any write is dropped. An implementation has to
     * override both to keep results.
     */
    var checkPhotoQualityResults: Map<String, BadPhotoModel>
        get() = emptyMap()
        set(_) = Unit

    fun getCheckPhotoQualityMap(side: IdentitySide): Map<String, @JvmSuppressWildcards Any?>?

    fun updateCheckPhotoQuality(side: String?, model: BadPhotoModel?)

    fun getCheckPhotoQuality(side: IdentitySide): BadPhotoModel?
}

/**
 * The check as analytics parameters, by field name.
 */
internal fun toPayloadMap(model: BadPhotoModel): Map<String, Any?>? = mapOf(
    "errorCode" to model.errorCode,
    "verdict" to model.verdict,
    "score" to model.score,
    "explanationCode" to model.explanationCode,
    "threshold" to model.threshold,
    "retryLimit" to model.retryLimit,
    "retriesCount" to model.retriesCount,
    "toleranceEnabled" to model.toleranceEnabled,
)
