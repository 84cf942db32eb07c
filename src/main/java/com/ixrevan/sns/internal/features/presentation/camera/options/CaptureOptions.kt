package com.ixrevan.sns.internal.features.presentation.camera.options

/**
 * How the camera takes a picture: [requestAutoFocus] focuses before the shot.
 */
internal data class CaptureOptions(val requestAutoFocus: Boolean)
