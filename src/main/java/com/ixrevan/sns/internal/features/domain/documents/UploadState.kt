package com.ixrevan.sns.internal.features.domain.documents

/**
 * Where a picked document is on its way to the backend.
 */
sealed class UploadState {
    /**
     * Singletons: states compare by identity and carry no data.
     */
    object Idle : UploadState()
    object Waiting : UploadState()
    object Processing : UploadState()
    object Uploaded : UploadState()
}

/**
 * The name of a document set or of one of its documents, such as "IDENTITY".
 */
typealias IdDocSetType = String
