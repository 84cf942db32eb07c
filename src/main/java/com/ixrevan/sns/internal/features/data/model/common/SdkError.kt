package com.ixrevan.sns.internal.features.data.model.common

import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidFailure
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main.EidMainViewModel

/**
 * A failure of an SDK step that the screen reports to the user.
 */
sealed class SdkError(message: String) : Exception(message) {
    /** The eID scan ended with [failure]; [info] tells which attempt. */
    class EidScanFailed(val failure: EidFailure, val info: EidMainViewModel.ScanInfo) :
        SdkError("eID scan failed: ${info.message}")
}
