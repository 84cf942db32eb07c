/*
 * Holds a single rotation value for a document and carries it between Android components as a
 * Parcelable, with equality based on that one field.
 */
package com.ixrevan.sns.internal.features.domain.documents;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DocumentProperties implements Parcelable {
    @NotNull
    public static final Parcelable.Creator<DocumentProperties> CREATOR = new DocumentPropertiesCreator();

    /**
     * Stored as given with no reduction to a 0–359 range, so 90 and 450 are unequal.
     */
    public final int rotation;

    /**
     * The read in createFromParcel must mirror writeToParcel: one int in the same position, or
     * restored objects get the wrong rotation.
     */
    public static final class DocumentPropertiesCreator implements Parcelable.Creator<DocumentProperties> {
        @Override
        @NotNull
        public final DocumentProperties createFromParcel(@NotNull Parcel parcel) {
            return new DocumentProperties(parcel.readInt());
        }

        @Override
        @NotNull
        public final DocumentProperties[] newArray(int size) {
            return new DocumentProperties[size];
        }
    }

    public DocumentProperties(int rotation) {
        this.rotation = rotation;
    }

    @NotNull
    public final DocumentProperties copy(int rotation) {
        return new DocumentProperties(rotation);
    }

    public final int getRotation() {
        return this.rotation;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocumentProperties)) {
            return false;
        }
        return this.rotation == ((DocumentProperties) obj).rotation;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.rotation);
    }

    @Override
    @NotNull
    public String toString() {
        return "DocumentProperties(rotation=" + this.rotation + ')';
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        parcel.writeInt(this.rotation);
    }
}
