/*
 * Tells whether the app holds a runtime permission now, by comparing the platform's check with the
 * granted constant.
 */
package com.ixrevan.sns.internal.core.common

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionHelper {
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
