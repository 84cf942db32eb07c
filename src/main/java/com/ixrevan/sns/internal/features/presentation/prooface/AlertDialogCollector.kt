/*
 * Turns each Boolean it receives into a write-settings permission dialog state for the wrapped
 * dialog collector, looking up the message and three button texts through the view model.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import kotlinx.coroutines.flow.FlowCollector

internal class AlertDialogCollector(
    private val model: SNSLiveness3dFaceViewModel,
    private val collector: FlowCollector<SNSLiveness3dFaceViewModel.ViewState.DialogState>
) : FlowCollector<Boolean> {
    /**
     * The value is ignored, so true and false emit the same dialog.
     */
    override suspend fun emit(value: Boolean) {
        val message = model.getString("sns_alert_lackOfSettingsPermissions")
        val ok = model.getString("sns_alert_action_ok")
        val skip = model.getString("sns_alert_action_dont_show")
        val cancel = model.getString("sns_alert_action_cancel")
        val alertState = SNSLiveness3dFaceViewModel.WriteSettingsDialogState(
            message = message,
            ok = ok,
            skip = skip,
            cancel = cancel
        )
        collector.emit(SNSLiveness3dFaceViewModel.ViewState.DialogState.WriteSystemSettingsDialogState(alertState))
    }
}
