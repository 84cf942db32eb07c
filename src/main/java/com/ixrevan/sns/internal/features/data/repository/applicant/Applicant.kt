package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor

/**
 * An applicant and its current (active) document images with their reviews.
 */
data class Applicant(
    val id: String,
    val documents: List<RemoteDocumentDescriptor>,
)
