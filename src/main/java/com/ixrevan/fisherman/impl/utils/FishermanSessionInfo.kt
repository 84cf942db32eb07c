/*
 * Carries the SDK version and build plus the host app's id and version, with parentAppVersion
 * joining the two optional version parts.
 */
package com.ixrevan.fisherman.impl.utils

internal data class FishermanSessionInfo(
    val fishermanVersion: String,
    val fishermanBuild: String,
    val parentAppId: String,
    val parentAppVersionName: String?,
    val parentAppVersionCode: Long?
) {
    val parentAppVersion: String
        get() {
            val name = parentAppVersionName
            val code = parentAppVersionCode

            // Name "2.1" and code 45 give "2.1/45"; only one of them gives that part alone, such
            // as "45"; neither gives "".
            return if (name != null && code != null) {
                "$name/$code"
            } else {
                name ?: code?.toString() ?: ""
            }
        }
}
