package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * The session the backend opens for the access token: whose applicant it is and in which language.
 */
@Serializable
data class SdkInitResponse(
    val applicantId: String,
    val lang: String? = null,
)
