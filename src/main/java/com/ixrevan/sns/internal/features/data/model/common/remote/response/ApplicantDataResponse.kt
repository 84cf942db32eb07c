package com.ixrevan.sns.internal.features.data.model.common.remote.response

import kotlinx.serialization.Serializable

/**
 * The applicant's language and data fields after a change.
 */
@Serializable
data class ApplicantDataResponse(
    val applicantId: String,
    val lang: String? = null,
    val fields: Map<String, String?> = emptyMap(),
)
