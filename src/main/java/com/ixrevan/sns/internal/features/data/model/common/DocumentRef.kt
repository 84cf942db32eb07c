package com.ixrevan.sns.internal.features.data.model.common

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.Serializable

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
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    /**
     * The whole object goes into the parcel through Java serialization, so every property must be
     * serializable too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = serializableCreator<DocumentRef>()
    }
}

/**
 * The documents one capture returned together.
 */
data class PickResult(val documents: List<DocumentRef>) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    /**
     * Every DocumentRef in the list is serialized along with the result.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = serializableCreator<PickResult>()
    }
}

/**
 * Reads back the single serialized object written by writeToParcel and casts it to T.
 */
private inline fun <reified T> serializableCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = source.readSerializable() as T

    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
