package com.ixrevan.sns.internal.core.common

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

object BundleUtils {
    /**
     * The parcelable under [key] when it is of [clazz], read with the app's class loader.
     */
    @JvmStatic
    fun <T : Parcelable> getParcelable(bundle: Bundle, key: String, clazz: Class<T>, context: Context): T? {
        // The class loader is set before reading, so that parcelables of this app's classes can be
        // found when unparcelled.
        bundle.classLoader = context.classLoader
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, clazz)
        } else {
            // Before API 33 there is no typed getter. A value of another type gives null, not a
            // cast failure.
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(key)?.takeIf(clazz::isInstance)?.let(clazz::cast)
        }
    }

    /**
     * The value under [key] when it is of [clazz], else [default].
     */
    @JvmStatic
    fun <T> getTypedValue(bundle: Bundle, key: String, clazz: Class<T>, default: T?): T? =
        @Suppress("DEPRECATION") bundle.get(key)?.takeIf(clazz::isInstance)?.let(clazz::cast) ?: default
}
