package com.ixrevan.sns.internal.features.presentation.prooface.utils

import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.domain.facedetector.FrameFaceDetector
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionErrorHandler

/**
 * Hands each camera frame of the liveness screen on with the way to let it go (close it); a frame whose
 * handling fails is let go and the error reported.
 */
internal class FaceFrameProcessor(
    @Suppress("UNUSED_PARAMETER") faceDetector: FrameFaceDetector,
    private val errorHandler: SessionErrorHandler,
) {
    /**
     * Frames are not dropped here: each one goes to block, which must call release to close it.
     */
    fun process(image: ImageProxy, block: (release: () -> Unit) -> Unit) {
        runCatching { block(image::close) }.onFailure {
            // A frame whose block throws is closed here, then the error goes to the handler.
            image.close()
            errorHandler.handle(it)
        }
    }
}
