/*
 * Reads the check maps of RootBeerProvider and SNSRootProvider and asserts their key sets and that
 * each isRooted entry is the OR of that provider's checks. When an su file sits in a PATH
 * directory, it also asserts that both binary scans report it. Only relations between entries are
 * checked, because the results themselves depend on the host.
 */
package com.ixrevan.sns.internal.util.root

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RootReportTest {
    @Test
    fun reportListsEachCheckWithItsResult() {
        val rootBeer = RootBeerProvider(RuntimeEnvironment.getApplication()).config.toMap()
        val sns = SNSRootProvider().config.toMap()

        val checks = listOf(
            "detectRootManagementApps", "detectPotentiallyDangerousApps", "checkForBinary", "checkForDangerousProps",
            "checkForRWPaths", "detectTestKeys", "checkSuExists", "checkForRootNative", "checkForMagiskBinary",
        )
        assertEquals((checks + "isRooted").map { "root_beer_$it" }.toSet(), rootBeer.keys)
        assertEquals(listOf("checkForBinary", "checkForMagiskBinary", "isRooted").map { "sns_root_$it" }.toSet(), sns.keys)
        // isRooted must be true exactly when any one of the nine checks is true.
        assertEquals(checks.any { rootBeer["root_beer_$it"]!! }, rootBeer["root_beer_isRooted"])
        assertEquals(sns["sns_root_checkForBinary"]!! || sns["sns_root_checkForMagiskBinary"]!!, sns["sns_root_isRooted"])
        // Both binary scans search PATH, so a su there (as on some CI hosts) must be found by each.
        val suOnPath = System.getenv("PATH").orEmpty().split(":").any { it.isNotEmpty() && File(it, "su").exists() }
        if (suOnPath) {
            assertTrue(rootBeer["root_beer_checkForBinary"]!!)
            assertTrue(sns["sns_root_checkForBinary"]!!)
        }
    }
}
