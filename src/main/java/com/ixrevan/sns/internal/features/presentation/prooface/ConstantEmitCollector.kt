/*
 * Maps every Boolean, true or false alike, to the single camera-permissions dialog state and
 * forwards it to the wrapped collector.
 */
package com.ixrevan.sns.internal.features.presentation.prooface

import kotlinx.coroutines.flow.FlowCollector

internal class ConstantEmitCollector(private val collector: FlowCollector<SNSLiveness3dFaceViewModel.ViewState.DialogState>) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        collector.emit(SNSLiveness3dFaceViewModel.ViewState.DialogState.CameraPermissionsDialogState)
    }
}
