/*
 * Describes a photo preview: its file, the quality check outcome, whether it came from the gallery
 * and an optional rotation. These fields are flattened to a Parcel by hand, so the write and read
 * orders must match. The file goes as a Serializable, the result as its enum name and the gallery
 * flag as an int, then a presence flag followed by the rotation only when one exists.
 */
package com.ixrevan.sns.internal.features.domain.documents

import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class PhotoPreviewWithQuality(
    val file: File?,
    val qualityCheckResult: QualityCheckResult,
    val fromGallery: Boolean,
    val rotation: Int?,
) : Parcelable {

    enum class QualityCheckResult {
        OK, BLOCKING
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(file)
        // On read, valueOf throws if the stored name matches no constant.
        dest.writeString(qualityCheckResult.name)
        dest.writeInt(if (fromGallery) 1 else 0)
        // A flag tells whether a rotation value follows
        if (rotation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(rotation)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoPreviewWithQuality> = object : Parcelable.Creator<PhotoPreviewWithQuality> {

            override fun createFromParcel(source: Parcel): PhotoPreviewWithQuality {
                val file = source.readSerializable() as File?
                val qualityCheckResult = QualityCheckResult.valueOf(source.readString()!!)
                val fromGallery = source.readInt() != 0
                // Example: rotation 90 is written as the ints 1 and 90, while null is written as a
                // single 0, so the second read happens only when the flag is nonzero.
                val rotation = if (source.readInt() == 0) null else source.readInt()
                return PhotoPreviewWithQuality(file, qualityCheckResult, fromGallery, rotation)
            }

            override fun newArray(size: Int) = arrayOfNulls<PhotoPreviewWithQuality?>(size)
        }
    }

}
