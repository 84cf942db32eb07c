/*
 * Pairs the two RootChecker results and treats the device as rooted when either is true. toMap
 * reports them under sns_root_ keys.
 */
package com.ixrevan.sns.internal.util.root

internal data class SNSRootConfig(
    val checkForBinary: Boolean,
    val checkForMagiskBinary: Boolean
) {

    val isRooted: Boolean
        get() = checkForBinary || checkForMagiskBinary

    fun toMap() = mapOf(
        "sns_root_checkForBinary" to checkForBinary,
        "sns_root_checkForMagiskBinary" to checkForMagiskBinary,
        "sns_root_isRooted" to isRooted
    )
}
