package com.ixrevan.sns.internal.features.presentation.prooface

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.presentation.prooface.utils.logDebug
import kotlinx.coroutines.delay

/**
 * Watches the applicant's steps for the liveness step ([documentType]) being submitted elsewhere (on another
 * device, say), asking the backend every [intervalMs]; a failed ask is logged and asked again.
 */
internal class SelfieSubmissionWatcher(
    private val commonRepository: CommonRepository,
    private val documentType: DocumentType,
    private val intervalMs: Long = 5_000,
) {
    /** Returns once the step is submitted; never, if it isn't. */
    suspend fun awaitSubmission() {
        while (true) {
            // The delay comes first, so the first ask is one interval (5 s by default) after the
            // call, never at once; cancelling the caller ends the wait here.
            delay(intervalMs)
            val submitted = runCatching {
                // A missing group or item list counts as not submitted.
                commonRepository.getApplicantState().options?.group?.items.orEmpty().any { it.type == documentType && it.isSubmitted }
            }.onFailure { logDebug("SelfieSubmissionWatcher: applicant state failed", it) }.getOrDefault(false)
            if (submitted) return
        }
    }
}
