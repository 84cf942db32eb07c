package com.ixrevan.sns.internal.features.data.model.common

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * A document a picker handed back: the picked [data] and the file it is kept in ([destination]), the
 * country and document type it was asked for, its MIME type and source, and whether it came from the
 * gallery.
 */
data class DocumentPickerResult(
    val data: File?,
    val destination: File?,
    val countryCode: String?,
    val idDocType: String?,
    val mimeType: String?,
    val sourceUri: Uri?,
    val fromGallery: Boolean,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The field order here is the read order in createFromParcel. Change both together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Files go through Java serialization, and null is allowed.
        dest.writeSerializable(data)
        dest.writeSerializable(destination)
        dest.writeString(countryCode)
        dest.writeString(idDocType)
        dest.writeString(mimeType)
        dest.writeParcelable(sourceUri, flags)
        // The Boolean goes as an Int: 1 for true, 0 for false.
        dest.writeInt(if (fromGallery) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentPickerResult> {
            // Reads in the order writeToParcel wrote. Only 1 reads back as true.
            override fun createFromParcel(source: Parcel) = DocumentPickerResult(
                source.readSerializable() as File?,
                source.readSerializable() as File?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readParcelable(Uri::class.java.classLoader),
                source.readInt() == 1,
            )

            override fun newArray(size: Int) = arrayOfNulls<DocumentPickerResult>(size)
        }
    }
}
