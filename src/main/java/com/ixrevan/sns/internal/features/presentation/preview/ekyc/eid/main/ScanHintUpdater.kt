/*
 * Sets the NFC scan hint from a localized string: the scanning hint while a scan runs, otherwise
 * the searching hint.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

class ScanHintUpdater(private val scanning: Boolean, private val viewModel: EidMainViewModel) {
    suspend fun run() {
        if (scanning) {
            viewModel.hintText.value = viewModel.getString("sns_eid_nfcScan_hint_scanning")
        } else {
            viewModel.hintText.value = viewModel.getString("sns_eid_nfcScan_hint_searching")
            // Going back to searching also clears any earlier scan result.
            viewModel.scanResult.value = null
        }
    }
}
