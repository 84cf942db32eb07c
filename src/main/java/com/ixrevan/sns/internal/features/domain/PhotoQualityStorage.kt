/*
 * Keeps quality-check results per side in a map held through SavedStateMapDelegate over the given
 * SavedStateHandle under one key. Reads go straight to the delegated property. Every update copies
 * the map, replaces one entry and assigns the whole map back, so each change passes through the
 * delegate.
 */
package com.ixrevan.sns.internal.features.domain

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.internal.core.presentation.screen.base.SavedStateMapDelegate
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger
import com.ixrevan.sns.internal.ml.badphotos.models.BadPhotoModel

/**
 * Stores and updates results of photo quality check
 */
internal class PhotoQualityStorage(
    savedStateHandle: SavedStateHandle
) : PhotoQualityStore {

    /**
     * The default map holds a default BadPhotoModel for the front side only.
     */
    internal val resultMapStore = SavedStateMapDelegate(
        savedStateHandle = savedStateHandle,
        key = "analyticsPayload",
        default = mapOf(
            IdentitySide.Front.value to BadPhotoModel()
        )
    )

    var checkPhotoQualityResultMap: Map<String, BadPhotoModel> by resultMapStore

    override var checkPhotoQualityResults: Map<String, BadPhotoModel>
        get() = checkPhotoQualityResultMap
        set(value) {
            checkPhotoQualityResultMap = value
        }

    override fun updateCheckPhotoQuality(
        side: String?,
        model: BadPhotoModel?
    ) {
        // A null side falls back to the front key. A null model re-stores that key's existing
        // entry with isPreviousValid false. If neither a model nor an entry exists, nothing is
        // written.
        val key = side ?: IdentitySide.Front.value
        val result = model ?: checkPhotoQualityResults[key]?.copy(isPreviousValid = false)

        result?.let {
            checkPhotoQualityResults = checkPhotoQualityResults.toMutableMap().apply {
                DocCaptureLogger.log("DocCapture", "updateCheckPhotoQualityResults side=$key, $model")
                put(key, it)
            }
        }
    }

    override fun getCheckPhotoQuality(side: IdentitySide): BadPhotoModel? =
        checkPhotoQualityResultMap[side.value]

    /**
     * Returns null when no model is stored for the side.
     */
    override fun getCheckPhotoQualityMap(side: IdentitySide): Map<String, @JvmSuppressWildcards Any?>? {
        return this.getCheckPhotoQuality(side)?.let {
            toPayloadMap(it)?.toMutableMap()
        }
    }
}
