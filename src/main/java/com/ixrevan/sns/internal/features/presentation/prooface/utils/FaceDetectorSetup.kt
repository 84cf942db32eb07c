package com.ixrevan.sns.internal.features.presentation.prooface.utils

import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector.FaceDetectorConfig
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionErrorHandler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hands camera frames to face detection one at a time: a frame that comes while the one before is still
 * analysed is let go; a frame whose analysis fails is let go and the error reported.
 */
internal class FaceDetectorSetup(
    @Suppress("UNUSED_PARAMETER") config: FaceDetectorConfig,
    private val errorHandler: SessionErrorHandler,
) {
    /**
     * True from taking a frame until its onDone runs; camera and detector threads both touch it,
     * hence atomic.
     */
    private val busy = AtomicBoolean(false)

    fun analyze(image: ImageProxy, block: (onDone: () -> Unit) -> Unit) {
        // Only one frame is analysed at a time; a frame that finds it busy is closed at once so
        // the camera can deliver more.
        if (!busy.compareAndSet(false, true)) {
            image.close()
            return
        }
        // block must call onDone when it finishes, possibly later; until then every new frame is
        // dropped.
        val onDone = { image.close(); busy.set(false) }
        runCatching { block(onDone) }.onFailure {
            onDone()
            errorHandler.handle(it)
        }
    }
}
