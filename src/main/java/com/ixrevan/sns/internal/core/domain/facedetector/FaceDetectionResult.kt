/*
 * Names the four things a face detector can report for one frame; the two that found one face
 * carry its rectangle.
 */
package com.ixrevan.sns.internal.core.domain.facedetector

import android.graphics.RectF

/**
 * What a [FaceDetector] found in one frame.
 */
object FaceDetectionResult {
    sealed interface Result {
        data object NoFace : Result
        data object TooManyFaces : Result
        data class NotInCapturingBox(val face: RectF) : Result
        data class FaceRecognized(val face: RectF) : Result
    }
}
