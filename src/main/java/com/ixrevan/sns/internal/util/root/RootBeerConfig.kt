/*
 * Holds the outcome of each RootBeer check as one boolean and combines them into a single rooted
 * verdict. isRooted is true when any one check is true. toMap flattens every flag, plus that
 * verdict, into string keys with a root_beer_ prefix for reporting.
 */
package com.ixrevan.sns.internal.util.root

internal data class RootBeerConfig(
    val detectRootManagementApps: Boolean,
    val detectPotentiallyDangerousApps: Boolean,
    val checkForBinary: Boolean,
    val checkForDangerousProps: Boolean,
    val checkForRWPaths: Boolean,
    val detectTestKeys: Boolean,
    val checkSuExists: Boolean,
    val checkForRootNative: Boolean,
    val checkForMagiskBinary: Boolean
) {

    /**
     * This is derived on every read, not stored. One true flag is enough, so all nine must be
     * false for the result to be false.
     */
    val isRooted: Boolean
        get() = detectRootManagementApps ||
                detectPotentiallyDangerousApps ||
                checkForBinary ||
                checkForDangerousProps ||
                checkForRWPaths ||
                detectTestKeys ||
                checkSuExists ||
                checkForRootNative ||
                checkForMagiskBinary

    /**
     * Yields ten entries: the nine flags in declaration order, then isRooted computed at call
     * time.
     */
    fun toMap() = mapOf(
        "root_beer_detectRootManagementApps" to detectRootManagementApps,
        "root_beer_detectPotentiallyDangerousApps" to detectPotentiallyDangerousApps,
        "root_beer_checkForBinary" to checkForBinary,
        "root_beer_checkForDangerousProps" to checkForDangerousProps,
        "root_beer_checkForRWPaths" to checkForRWPaths,
        "root_beer_detectTestKeys" to detectTestKeys,
        "root_beer_checkSuExists" to checkSuExists,
        "root_beer_checkForRootNative" to checkForRootNative,
        "root_beer_checkForMagiskBinary" to checkForMagiskBinary,
        "root_beer_isRooted" to isRooted,
    )
}
