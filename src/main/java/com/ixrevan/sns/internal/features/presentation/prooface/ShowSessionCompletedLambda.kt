/*
 * Shows a face-check session's outcome and, only when approved, clears it after two seconds and
 * reports the answer to the finisher; otherwise the result stays shown and the finisher is not
 * called.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import com.ixrevan.sns.internal.features.data.model.common.AnswerType
import com.ixrevan.sns.internal.features.data.model.prooface.ProofFaceResult
import com.ixrevan.sns.internal.features.presentation.prooface.utils.ProoofaceLogger
import kotlinx.coroutines.delay

internal class ShowSessionCompletedLambda(
    private val result: ProofFaceResult?,
    private val model: SNSLiveness3dFaceViewModel,
    private val finisher: SNSLiveness3dFaceViewModel.SessionFinisher
) {
    suspend operator fun invoke() {
        ProoofaceLogger.logError("ViewModel: showSessionCompleted: session: $result")

        // Approved if the answer equals Green's value or the isApproved flag is true; a null
        // result counts as not approved.
        val isApproved = result?.answer == AnswerType.Green.value || result?.isApproved == true
        val sessionResult = model.resolveResultFactory().map(result, approved = isApproved)

        model.viewStateFlow.emit(sessionResult)
        if (!isApproved) {
            return
        }

        // Keep the result on screen for a moment before finishing
        delay(2000L)
        model.viewStateFlow.emit(SNSLiveness3dFaceViewModel.ViewState.Empty)
        finisher.onAnswerReceived(result?.isApproved ?: false, result?.answer)
    }
}
