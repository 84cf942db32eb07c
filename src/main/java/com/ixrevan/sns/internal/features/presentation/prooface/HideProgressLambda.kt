package com.ixrevan.sns.internal.features.presentation.prooface

import com.ixrevan.sns.core.presentation.base.StringProvider

internal class HideProgressLambda(
    private val provider: StringProvider,
    private val model: SNSLiveness3dFaceViewModel
) {
    suspend operator fun invoke() {
        try {
            // If checkConfig throws, activeFlow is never set to true, but the progress indicator
            // is still hidden in the finally block.
            model.checkConfig()
            model.activeFlow.emit(true)
        } finally {
            // The progress indicator is hidden whether the work succeeded or failed
            provider.showProgress(show = false)
        }
    }
}
