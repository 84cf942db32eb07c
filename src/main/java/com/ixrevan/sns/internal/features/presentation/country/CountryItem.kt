package com.ixrevan.sns.internal.features.presentation.country

import android.os.Parcel
import android.os.Parcelable

/**
 * A country as the pickers list it: its code and its name in the session's language. Parcelable by
 * hand; writeToParcel and createFromParcel keep the same order, code then name.
 */
data class CountryItem(val code: String, val name: String) : Parcelable {

    /** The text a field shows for the country. */
    val displayName: String get() = name

    /**
     * The parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order, code then name, must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
    }

    /**
     * Named CREATOR so that the platform finds the static field it needs to unparcel.
     */
    companion object CREATOR : Parcelable.Creator<CountryItem> {
        /**
         * A string missing from the parcel reads back as an empty string.
         */
        override fun createFromParcel(parcel: Parcel): CountryItem =
            CountryItem(parcel.readString().orEmpty(), parcel.readString().orEmpty())

        override fun newArray(size: Int): Array<CountryItem?> = arrayOfNulls(size)
    }
}
