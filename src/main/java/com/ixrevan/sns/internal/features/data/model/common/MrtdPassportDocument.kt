/*
 * Holds ten strings that answer the MrtdDocumentInfo getters and travel through a Parcel. values()
 * fixes the order that writeToParcel writes, and createFromParcel reads the strings back by
 * position in that order.
 */
package com.ixrevan.sns.internal.features.data.model.common

import android.os.Parcel
import android.os.Parcelable

/**
 * A passport whose chip is to be read, as the MRTD screen gets it ("ARGS_MRTD_DOCUMENT"). Parcelable by
 * hand; writeToParcel and createFromParcel keep the constructor's order.
 */
data class MrtdPassportDocument(
    val connectorUrl: String,
    val clientId: String,
    val accessToken: String,
    val applicantId: String,
    val idDocSetType: String,
    val idDocType: String,
    val validationId: String,
    val documentNumber: String,
    val dateOfBirth: String,
    val dateOfExpiry: String,
) : MrtdDocumentInfo, Parcelable {
    /**
     * Each getter returns the constructor property of the same name.
     */
    override fun connectorUrl() = connectorUrl
    override fun clientId() = clientId
    override fun accessToken() = accessToken
    override fun applicantId() = applicantId
    override fun idDocSetType() = idDocSetType
    override fun idDocType() = idDocType
    override fun validationId() = validationId
    override fun documentNumber() = documentNumber
    override fun dateOfBirth() = dateOfBirth
    override fun dateOfExpiry() = dateOfExpiry

    /**
     * Must follow the constructor's order, because createFromParcel maps positions 0 to 9 back
     * onto the parameters; a new field needs this list, List(10) and the constructor call changed
     * together.
     */
    private fun values() = listOf(
        connectorUrl, clientId, accessToken, applicantId, idDocSetType, idDocType, validationId, documentNumber,
        dateOfBirth, dateOfExpiry,
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = values().forEach(parcel::writeString)

    /**
     * A companion named CREATOR gives the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<MrtdPassportDocument> {
        override fun createFromParcel(parcel: Parcel): MrtdPassportDocument {
            // Reads exactly ten strings; a null read comes back as an empty string.
            val v = List(10) { parcel.readString().orEmpty() }
            return MrtdPassportDocument(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9])
        }

        override fun newArray(size: Int): Array<MrtdPassportDocument?> = arrayOfNulls(size)
    }
}
