package com.ixrevan.sns.internal.features.data.model.common

import kotlinx.serialization.Serializable

/**
 * The applicant's answers to one questionnaire, by question id.
 */
@Serializable
data class QuestionnaireRequest(
    val questionnaireId: String,
    val answers: Map<String, String>,
)
