/*
 * Holds an app's version name and code, either of which may be null.
 */
package com.ixrevan.fisherman.impl.utils

internal data class AppVersion(
    val name: String?,
    val code: Long?
)
