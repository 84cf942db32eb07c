package com.ixrevan.sns.internal.core.common

import android.app.Activity
import androidx.exifinterface.media.ExifInterface

object ActivityHelper {
    /**
     * The language of the device's locale, as the liveness frames report it.
     */
    @JvmStatic
    fun getLocale(): String = java.util.Locale.getDefault().language

    /**
     * Clockwise degrees (any multiple of 90, negative or past 360) as the EXIF orientation value.
     */
    @JvmStatic
    fun degreesToExifOrientation(degrees: Int): Int = when (Math.floorMod(degrees, 360)) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }

    /** Closes the activity: the SDK's screens end with it. */
    @JvmStatic
    fun finish(activity: Activity) = activity.finish()
}
