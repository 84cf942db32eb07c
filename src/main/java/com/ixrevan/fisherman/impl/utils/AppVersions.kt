package com.ixrevan.fisherman.impl.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

internal object AppVersions {

    /**
     * The host app's version name and code, or null when the package can't be read.
     */
    fun getAppVersion(context: Context): AppVersion? = runCatching {
        // getPackageInfo throws when the package can't be found; runCatching turns that into null.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        AppVersion(info.versionName, PackageInfoCompat.getLongVersionCode(info))
    }.getOrNull()
}
