/*
 * Turns liveness session states into screen states and looks every text up by key in the given
 * strings; with null strings, every text is null. initialState gives the intro with its start
 * button. stateFor maps each kind of SessionState. writeSettingsDialog builds the prompt for the
 * permission to write system settings.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel.ViewState
import com.ixrevan.sns.internal.features.presentation.prooface.session.CalibrationSession.CalibrationState
import com.ixrevan.sns.internal.features.presentation.prooface.session.FrameState
import com.ixrevan.sns.internal.features.presentation.prooface.session.ImageGatheringSession.FaceDetectionState
import com.ixrevan.sns.internal.features.presentation.prooface.session.ImageGatheringState
import com.ixrevan.sns.internal.features.presentation.prooface.session.InitializingState
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionProgress
import com.ixrevan.sns.internal.features.presentation.prooface.session.SessionState

/**
 * Builds the liveness screen's states from the session's texts ([strings]).
 */
internal class ProofFaceResultFactory(private val strings: DynamicStrings?) {

    private fun text(key: String): String? = strings?.getString(key)

    /**
     * The neutral button is the don't-show choice, which the fragment reports as
     * OnWriteSystemSettingsRefused before the dialog's close.
     */
    fun writeSettingsDialog() = SNSLiveness3dFaceViewModel.WriteSettingsDialog(
        message = text("sns_alert_lackOfSettingsPermissions"),
        buttonPositive = text("sns_alert_action_ok"),
        buttonNegative = text("sns_alert_action_cancel"),
        buttonNeutral = text("sns_alert_action_dont_show"),
    )

    /** The intro shown before the check starts; its button starts it. */
    fun initialState() = ViewState.SessionResult(
        icon = SNSLiveness3dFaceViewModel.Icon.PENDING,
        content = ViewState.SessionResult.SessionResultContent.Tips(text("sns_liveness_intro_title"), text("sns_liveness_intro_text")),
        tryAgainButtonState = SNSLiveness3dFaceViewModel.TryAgainButtonState(text("sns_liveness_action_start")),
    )

    /**
     * Initializing shows nothing. Calibration and the face search show a hint with a progress
     * status. A captured frame shows the processing hint over that frame's bitmap.
     */
    fun stateFor(state: SessionState): ViewState = when (state) {
        InitializingState -> ViewState.Empty
        is CalibrationState -> ViewState.InProgress(text("sns_liveness_hint_calibrating"), SessionProgress.Status.CALIBRATING)
        is ImageGatheringState -> ViewState.InProgress(
            text(
                when (state.detection) {
                    // Each detection outcome picks its own hint key, and only FaceRecognized moves
                    // the status from SEARCHING to CAPTURING. For example, a face outside the box
                    // gives the notInFrame hint with SEARCHING.
                    FaceDetectionState.NoFace -> "sns_liveness_hint_noFace"
                    FaceDetectionState.TooManyFaces -> "sns_liveness_hint_tooManyFaces"
                    FaceDetectionState.NotInCapturingBox -> "sns_liveness_hint_notInFrame"
                    FaceDetectionState.FaceRecognized -> "sns_liveness_hint_holdStill"
                }
            ),
            if (state.detection == FaceDetectionState.FaceRecognized) SessionProgress.Status.CAPTURING else SessionProgress.Status.SEARCHING,
        )
        is FrameState -> ViewState.Processing(text("sns_liveness_hint_processing"), state.bitmap)
    }
}
