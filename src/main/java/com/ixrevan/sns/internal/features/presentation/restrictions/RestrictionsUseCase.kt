package com.ixrevan.sns.internal.features.presentation.restrictions

import com.ixrevan.sns.internal.features.data.model.common.remote.response.InitialState
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository

/**
 * Asks the backend whether the applicant may go on.
 */
internal class RestrictionsUseCase(private val commonRepository: CommonRepository) {
    /**
     * Any failure of the call comes back as a failed Result, not thrown.
     */
    suspend operator fun invoke(): Result<InitialState> = runCatching { commonRepository.getRestriction() }
}
