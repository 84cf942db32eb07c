/*
 * Holds one document photo's bitmap, file and rotation, plus an optional key, error text and
 * upload state, which is Idle by default.
 */
package com.ixrevan.sns.internal.features.domain.documents

import android.graphics.Bitmap
import java.io.File

data class PhotoDocument(
    val photo: Bitmap?,
    val file: File?,
    val rotation: Int,
    val rotationAvailable: Boolean,
    val key: String? = null,
    val error: CharSequence? = null,
    val uploadState: UploadState = UploadState.Idle
)
