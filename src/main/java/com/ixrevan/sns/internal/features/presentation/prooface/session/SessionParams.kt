/*
 * Holds the settings for one session: its key, the calibration flag and the required fragment
 * count.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

internal data class SessionParams(
    val sessionKey: String,
    val calibrationEnabled: Boolean,
    val requiredFragments: Int,
)
