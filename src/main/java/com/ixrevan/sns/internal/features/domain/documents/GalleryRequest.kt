/*
 * Carries a gallery pick request between Android components: the document type, an optional
 * country code and optional allowed MIME types, flattened by a hand-written Parcelable.
 */
package com.ixrevan.sns.internal.features.domain.documents

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.features.data.model.common.DocumentType

data class GalleryRequest(
    val type: DocumentType,
    val countryCode: String?,
    val mimeTypes: Array<String>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly: type, then country code, then MIME
     * types.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        type.writeToParcel(dest, flags)
        dest.writeString(countryCode)
        // A null array is written as such, and createStringArray reads it back as null.
        dest.writeStringArray(mimeTypes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryRequest> = object : Parcelable.Creator<GalleryRequest> {

            override fun createFromParcel(source: Parcel): GalleryRequest {
                val type = DocumentType.CREATOR.createFromParcel(source)
                val countryCode = source.readString()
                val mimeTypes = source.createStringArray()
                return GalleryRequest(type, countryCode, mimeTypes)
            }

            override fun newArray(size: Int) = arrayOfNulls<GalleryRequest?>(size)
        }
    }

}
