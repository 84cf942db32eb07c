package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

class ReinitializeLambda(private val viewModel: EidMainViewModel, private val map: HashMap<String, String>, private val strings: Array<String>) {
    suspend fun run() {
        // Data is applied before the state becomes Ready, so anything reacting to Ready sees the
        // new values.
        viewModel.applyData(map, strings)
        viewModel.setState(
            EidMainViewModel.ScanState.Ready
        )
    }
}
