/*
 * Handles a successful scan restart by logging it, hiding progress and reapplying data and access
 * rights, then hands the result and hint key to continueAfterRestart.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidLogger

class ScanRestarter(private val viewModel: EidMainViewModel, private val data: HashMap<String, String>, private val accessRights: Array<String>, private val result: String, private val hintKey: String) {
    suspend fun run() {
        EidLogger.log("SNSEidMain", "On successful re-start")
        viewModel.showProgress(false)
        viewModel.applyData(data, accessRights)
        viewModel.continueAfterRestart(result, hintKey)
    }
}
