package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * The applicant's own data fields (name, date of birth, country, ...) by field name.
 */
@Serializable
data class ApplicantDataForm(val fields: Map<String, String?> = emptyMap())

/**
 * applicantId is required. fields falls back to empty when absent.
 */
@Serializable
data class ApplicantDataFormResponse(
    val applicantId: String,
    val fields: Map<String, String?> = emptyMap(),
)
