package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor

object DocumentErrors {
    /**
     * A document that the review found fault with: [type] names it to the screen, the descriptor is
     * the backend's uploaded image with its review.
     */
    data class DocumentError(val type: String, val descriptor: RemoteDocumentDescriptor?) {
        /**
         * Null when there is no descriptor, so a document without an uploaded image has no review.
         */
        val reviewResult: RemoteDocumentDescriptor.ReviewResult? get() = descriptor?.reviewResult
    }
}
