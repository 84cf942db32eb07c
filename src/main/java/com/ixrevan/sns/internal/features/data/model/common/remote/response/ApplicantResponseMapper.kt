package com.ixrevan.sns.internal.features.data.model.common.remote.response

import com.ixrevan.sns.internal.features.data.repository.applicant.Applicant
import com.ixrevan.sns.internal.features.data.repository.applicant.Try

/**
 * Only active images reach the applicant, in their original order.
 */
object ApplicantResponseMapper {
    /**
     * Keeps a failure as it is; replaced and deleted images are left out of the applicant.
     */
    fun map(state: Try<DataState>): Try<Applicant> = when (state) {
        is Try.Success -> Try.Success(Applicant(state.value.applicantId, state.value.documents.filter { it.isActive }))
        is Try.Failure -> state
    }
}
