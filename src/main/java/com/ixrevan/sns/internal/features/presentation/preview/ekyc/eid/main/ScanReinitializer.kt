/*
 * Reapplies the given data and access rights to the view model, then moves its scan state to
 * Ready.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

class ScanReinitializer(private val viewModel: EidMainViewModel, private val data: HashMap<String, String>, private val accessRights: Array<String>) {
    suspend fun run() {
        viewModel.applyData(data, accessRights)
        viewModel.setState(
            EidMainViewModel.ScanState.Ready
        )
    }
}
