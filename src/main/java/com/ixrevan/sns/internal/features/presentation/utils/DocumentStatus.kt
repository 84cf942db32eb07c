/*
 * Checks whether a document's type counts as accepted in the loaded repository data, and turns a
 * flow into a state flow.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.core.common.Outcome
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Yields Outcome.Value(true) when the first item matching the document type is approved, submitted
 * or reviewing and not rejected. It yields null otherwise, including when options, group or a
 * match is missing.
 */
suspend fun checkDocumentApproved(repository: DynamicRepository, document: Document) = repository.load()
    .options?.group?.items
    ?.firstOrNull { it.type == document.type }?.let {
        if((it.isApproved || it.isSubmitted || it.isReviewing) && !it.isRejected) Outcome.Value(true) else null
    }

/**
 * Upstream runs only while collectors exist; initialValue is seen until the first emission.
 */
internal fun <T> Flow<T>.toStateFlow(
    scope: CoroutineScope,
    initialValue: T,
): StateFlow<T> = stateIn(scope, SharingStarted.WhileSubscribed(), initialValue)
