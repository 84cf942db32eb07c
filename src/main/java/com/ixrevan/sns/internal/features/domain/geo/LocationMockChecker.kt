package com.ixrevan.sns.internal.features.domain.geo

import android.location.Location
import android.os.Build

/**
 * Tells a location that a mock provider gave.
 */
object LocationMockChecker {
    @JvmStatic
    fun isMock(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider
}
