package com.ixrevan.sns.internal.features.data.model.common

import java.io.File

/**
 * A picked document image: its file (and a second file for a two-part capture), the clockwise
 * rotation to apply, capture metadata, whether it came from the gallery, and the side it shows.
 */
data class DocumentRef(
    val file: File?,
    val file2: File?,
    val rotation: Int,
    val documentMetadata: Map<String, String>?,
    val isFromGallery: Boolean,
    val side: IdentitySide? = null,
)

/**
 * The documents one capture returned together.
 */
data class PickResult(val documents: List<DocumentRef>)
