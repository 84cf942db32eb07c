/*
 * Wraps an eID scan failure and its scan info in an SdkError.EidScanFailed, then passes that error
 * to the view model's throwError along with the current document type.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import com.ixrevan.sns.internal.features.data.model.common.SdkError
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidFailure

class ScanFailureReporter(private val failure: EidFailure, private val info: EidMainViewModel.ScanInfo, private val viewModel: EidMainViewModel) {
    suspend fun run() {
        val error = SdkError.EidScanFailed(failure, info)
        viewModel.throwError(error, viewModel.getDocumentType())
    }
}
