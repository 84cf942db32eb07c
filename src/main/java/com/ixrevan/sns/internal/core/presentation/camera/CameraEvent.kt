package com.ixrevan.sns.internal.core.presentation.camera

import java.io.File

/**
 * What the camera reports to its screen.
 */
internal sealed class CameraEvent {
    /** A picture was taken into [file]; null when the capture failed. */
    data class PictureTaken(val file: File?) : CameraEvent()
}
