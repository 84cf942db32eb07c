package com.ixrevan.sns.internal.core.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.net.Uri
import android.provider.Settings
import androidx.annotation.AttrRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.use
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
        // floorMod never returns a negative remainder, so -90 lands here as 270 and 450 as 90.
        // Angles that are not a quarter turn, such as 45, fall to NORMAL.
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }

    /**
     * Whether the device can read NFC tags now: no adapter, or one that is off or on.
     */
    @JvmStatic
    fun getNfcStatus(context: Context): NfcStatus {
        // getDefaultAdapter gives null on a device without NFC hardware.
        val adapter = android.nfc.NfcAdapter.getDefaultAdapter(context) ?: return NfcStatus.NotSupported
        // An adapter that exists but is switched off counts as Disabled, not NotSupported.
        return if (adapter.isEnabled) NfcStatus.Enabled else NfcStatus.Disabled
    }

    /** Closes the activity: the SDK's screens end with it. */
    @JvmStatic
    fun finish(activity: Activity) = activity.finish()

    /**
     * The colour list at [index] of the styled attributes: a colour resource (a selector too) or a plain colour.
     */
    @JvmStatic
    fun getColorStateList(arr: TypedArray, context: Context, index: Int): ColorStateList =
        arr.getResourceId(index, 0).takeIf { it != 0 }?.let { AppCompatResources.getColorStateList(context, it) }
            ?: ColorStateList.valueOf(arr.getColor(index, 0))
}

/**
 * The colour that the theme gives [attr]; 0 where it gives none.
 */
fun Context.resolveColorAttr(@AttrRes attr: Int): Int = obtainStyledAttributes(intArrayOf(attr)).use { it.getColor(0, 0) }

/** Opens this app's page of the system settings, where its permissions are granted. */
fun Activity.openApplicationSettings() =
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
