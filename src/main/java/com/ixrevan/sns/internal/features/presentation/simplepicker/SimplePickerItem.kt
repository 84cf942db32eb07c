/*
 * Carries a picker entry's id and label through a Parcel, such as the picker's arguments bundle,
 * writing and reading them as two strings.
 */
package com.ixrevan.sns.internal.features.presentation.simplepicker

import android.os.Parcel
import android.os.Parcelable

data class SimplePickerItem(val id: String, val label: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order, id then label, must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
    }

    companion object CREATOR : Parcelable.Creator<SimplePickerItem> {

        /**
         * A null string read from the parcel becomes an empty string, so both fields are never
         * null.
         */
        override fun createFromParcel(parcel: Parcel): SimplePickerItem {
            return SimplePickerItem(
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<SimplePickerItem?> {
            return arrayOfNulls(size)
        }
    }
}
