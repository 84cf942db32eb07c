package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantDataResponse

/**
 * Lower-level source behind the applicant repository.
 */
interface ApplicantDataSource {
    /**
     * Sets the applicant's language and gives back its data. Failures may surface as
     * SNSException.Unknown.
     */
    suspend fun updateLanguage(applicantId: String, languageCode: String): ApplicantDataResponse
}
