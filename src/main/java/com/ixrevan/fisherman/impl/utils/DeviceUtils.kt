/*
 * Builds a readable device name from the manufacturer and model reported by android.os.Build.
 */
package com.ixrevan.fisherman.impl.utils

import android.os.Build
import java.util.Locale

internal object DeviceUtils {

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // The case-insensitive prefix check keeps the brand from being doubled: manufacturer
        // "acme" with model "Acme X1" gives "Acme X1", and with model "X1" gives "Acme X1".
        return if (model.lowercase(Locale.ROOT).startsWith(manufacturer.lowercase(Locale.ROOT))) {
            model.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        } else {
            val manufacturerTitleCase = manufacturer.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            "$manufacturerTitleCase $model"
        }
    }
}
