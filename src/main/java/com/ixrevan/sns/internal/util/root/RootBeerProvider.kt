/*
 * Runs the RootBeer library checks once, on first access to config, and captures their results in
 * a RootBeerConfig.
 */
package com.ixrevan.sns.internal.util.root

import android.content.Context
import com.scottyab.rootbeer.RootBeer

internal class RootBeerProvider(
    context: Context
) {

    /**
     * The lazy block runs only on the first read, and later reads return the same result without
     * rerunning any check.
     */
    val config: RootBeerConfig by lazy {
        RootBeer(context).run {
            // Arguments follow the constructor's field order, and the binary check is asked only
            // about su.
            return@lazy RootBeerConfig(
                detectRootManagementApps(),
                detectPotentiallyDangerousApps(),
                checkForBinary("su"),
                checkForDangerousProps(),
                checkForRWPaths(),
                detectTestKeys(),
                checkSuExists(),
                checkForRootNative(),
                checkForMagiskBinary(),
            )
        }
    }
}
