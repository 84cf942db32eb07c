/*
 * Wraps a repository call that takes an applicant id and a language code, returning its response
 * as a success or any thrown Exception as a failure.
 */
package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantDataResponse
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantDataSource

class ApplicantUseCase(
    val repository: ApplicantDataSource
) {

    suspend fun fetchApplicantData(
        applicantId: String,
        languageCode: String,
    ): Result<ApplicantDataResponse> = try {
        Result.success(repository.updateLanguage(applicantId, languageCode))
    } catch (e: Exception) {
        Result.failure(e)
    }

}
