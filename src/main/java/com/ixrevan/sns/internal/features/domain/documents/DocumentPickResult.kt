package com.ixrevan.sns.internal.features.domain.documents

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.Serializable

/**
 * What the user decided on a document preview.
 */
sealed class DocumentPickResult : Parcelable, Serializable {

    /** Take the photo again. */
    data class PreviewRetake(val file: File?, val fromGallery: Boolean) : DocumentPickResult()

    /** Keep the photo as it is. */
    data class PreviewSuccess(val file: File?) : DocumentPickResult()

    /** Upload the photo, turned by [rotation] when the user turned it. */
    data class PreviewUploadRequest(val file: File?, val rotation: Int?) : DocumentPickResult()

    override fun describeContents(): Int = 0

    /**
     * The whole object goes in as a Serializable, so every field of every subclass, File included,
     * must stay serializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentPickResult> = object : Parcelable.Creator<DocumentPickResult> {
            // Gives back whichever subclass was written; any other stored object fails the cast.
            override fun createFromParcel(source: Parcel) = source.readSerializable() as DocumentPickResult

            override fun newArray(size: Int) = arrayOfNulls<DocumentPickResult?>(size)
        }
    }
}
