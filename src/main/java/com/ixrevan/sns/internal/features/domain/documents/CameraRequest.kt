/*
 * Makes a camera request parcelable by hand. writeToParcel writes the type, the country code and
 * the gallery flag in that order, and CREATOR reads them back in the same order; changing one
 * order without the other corrupts the read.
 */
package com.ixrevan.sns.internal.features.domain.documents

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.internal.features.data.model.common.DocumentType

/**
 * A request for a camera photo of a [type] document of [countryCode]; [fromGallery] is handed on with
 * the photo taken.
 */
data class CameraRequest(
    val type: DocumentType,
    val countryCode: String?,
    val fromGallery: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        type.writeToParcel(dest, flags)
        dest.writeString(countryCode)
        // The flag is written as an int, 1 for true, and createFromParcel treats only 1 as true.
        dest.writeInt(if (fromGallery) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's parcel machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CameraRequest> = object : Parcelable.Creator<CameraRequest> {
            override fun createFromParcel(source: Parcel) =
                CameraRequest(DocumentType.CREATOR.createFromParcel(source), source.readString(), source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<CameraRequest?>(size)
        }
    }
}
