package com.ixrevan.sns.internal.features.data.model.prooface

import com.ixrevan.sns.internal.features.presentation.prooface.session.ProofaceFrame
import kotlinx.serialization.Serializable

/**
 * One brightness sample of the exposure calibration: the exposure asked for, the brightness read and its colour.
 */
@Serializable
data class ExposureSample(val exposure: Float, val value: Float, val color: String)

/**
 * The exposure calibration that rides on the first liveness frame: "ok" or "fail", with its samples.
 */
@Serializable
data class CalibrationResult(val hash: String, val samples: List<ExposureSample>) {
    /** Whether there is a calibration to send. */
    fun hasSamples(): Boolean = samples.isNotEmpty()

    /**
     * none() and zeroCalibration() both hold no samples, so hasSamples() is false for both. Only
     * hash tells them apart.
     */
    companion object {
        /** Calibration is off for the session. */
        fun none() = CalibrationResult("none", emptyList())

        /** The camera's exposure can't be changed, so there is nothing to measure. */
        fun zeroCalibration() = CalibrationResult("zero", emptyList())
    }
}

/**
 * The frame's face status ("OK", or "NOT_ALIGNED" for a debug frame).
 */
@Serializable
data class ProofaceNonceRequest(val contentVersion: String)

/**
 * What each liveness frame says about itself; it is encrypted before it is sent.
 */
@Serializable
data class ProofaceFrameRequest(
    val userAgent: String,
    val sessionKey: String,
    val lang: String,
    val width: Int,
    val height: Int,
    val captureType: String,
    val timestamp: String,
    val screenshotFileWidth: Int,
    val screenshotFileHeight: Int,
    val contentVersion: ProofaceNonceRequest,
    val calibrationResult: CalibrationResult?,
    val metadata: Map<String, String>,
)

/**
 * The backend's answer to the liveness frames: final or a hint.
 */
@Serializable
data class ProofFaceAnswer(val isFinal: Boolean, val answer: String?)

object ProofaceFrameFactory {
    /**
     * Wraps the given string in a ProofaceFrame as it is.
     */
    fun create(data: String): ProofaceFrame = ProofaceFrame(data)
}

/**
 * How a liveness check ended for the applicant.
 */
sealed class ProofFaceResult {
    /**
     * These are data objects, so toString gives the plain name, such as "Approved".
     */
    data object Approved : ProofFaceResult()
    data object Declined : ProofFaceResult()
    data object Cancelled : ProofFaceResult()
    data object Interrupted : ProofFaceResult()
    data object NotApproved : ProofFaceResult()
    /**
     * Error and NetworkError both carry the cause. The result's type tells which kind of failure
     * it was.
     */
    data class Error(val exception: Throwable) : ProofFaceResult()
    data class NetworkError(val exception: Throwable) : ProofFaceResult()
}
