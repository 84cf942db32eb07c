/*
 * Wraps a document set type string so that it travels as that plain string both in JSON, through
 * WireSerializer, and in a Parcel, through writeToParcel and CREATOR.
 */
package com.ixrevan.sns.internal.features.data.model.common

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A document set type such as "IDENTITY" or "SELFIE"; on the wire it is the plain string [value].
 */
@Serializable(with = DocumentType.WireSerializer::class)
data class DocumentType(val value: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the string is written; createFromParcel reads it back the same way.
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentType> = object : Parcelable.Creator<DocumentType> {
            // A null string read from the parcel becomes an empty value instead of failing.
            override fun createFromParcel(source: Parcel) = DocumentType(source.readString().orEmpty())

            override fun newArray(size: Int) = arrayOfNulls<DocumentType?>(size)
        }

        /**
         * Maps null to an empty value, as createFromParcel does.
         */
        fun fromValue(value: String?): DocumentType = DocumentType(value.orEmpty())
    }

    /**
     * Writes the bare string, so the JSON holds "IDENTITY" rather than {"value":"IDENTITY"}.
     */
    internal object WireSerializer : KSerializer<DocumentType> {
        override val descriptor = PrimitiveSerialDescriptor("DocumentType", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: DocumentType) = encoder.encodeString(value.value)

        /**
         * Accepts any string, with no check against known types.
         */
        override fun deserialize(decoder: Decoder) = DocumentType(decoder.decodeString())
    }
}
