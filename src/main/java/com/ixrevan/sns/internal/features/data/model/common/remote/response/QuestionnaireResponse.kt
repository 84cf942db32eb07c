package com.ixrevan.sns.internal.features.data.model.common.remote.response

import kotlinx.serialization.Serializable

/**
 * A questionnaire and the answers the applicant gave so far, by question id.
 */
@Serializable
data class QuestionnaireResponse(
    val id: String,
    val questions: List<String> = emptyList(),
    val answers: Map<String, String> = emptyMap(),
)
