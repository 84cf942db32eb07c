package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * One uploaded image of an applicant's document and the backend's review of it. A replaced or
 * deleted image stays listed, no longer active.
 */
@Serializable
data class RemoteDocumentDescriptor(
    val imageId: Int,
    val idDocSetType: String,
    val idDocType: String? = null,
    val country: String? = null,
    val side: String? = null,
    val fileName: String? = null,
    val reviewResult: ReviewResult? = null,
    val isActive: Boolean = true,
) {
    /**
     * [reviewAnswer] is GREEN or RED; the keys name what was found, fatal ones reject the image.
     */
    @Serializable
    data class ReviewResult(
        val reviewAnswer: String,
        val fatalKeys: List<String> = emptyList(),
        val warningKeys: List<String> = emptyList(),
    )
}

/**
 * resourceId has no default, so decoding fails when it is missing.
 */
@Serializable
data class RemoteActionResourceDescriptor(val resourceId: Int)
