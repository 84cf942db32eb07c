package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidLogger

class RestartSuccessLambda(private val viewModel: EidMainViewModel, private val map: HashMap<String, String>, private val strings: Array<String>, private val first: String, private val second: String) {
    suspend fun run() {
        EidLogger.log("SNSEidMain", "On successful re-start")
        // Progress is hidden first, then data is applied before continuing, so the continuation
        // step runs on refreshed values.
        viewModel.showProgress(false)
        viewModel.applyData(map, strings)
        viewModel.continueAfterRestart(first, second)
    }
}
