/*
 * Models the outcomes a document step can report as a sealed hierarchy, so a when over it can be
 * exhaustive. The cases are a warning carrying per-document errors, a finished document, a change
 * of country or document type with its sideness, and an MrtdResult that is either data or a thrown
 * error.
 */
package com.ixrevan.sns.internal.features.domain.documents

import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.MrtdData
import com.ixrevan.sns.internal.features.domain.DocumentErrors

sealed class DocumentState {

    /**
     * The internal constructor keeps creation inside this module; isFatal decides whether
     * DocumentLabelMapper reads fatal or warning keys.
     */
    data class Warning internal constructor(
        val isFatal: Boolean,
        val errors: List<String>,
        val availableDocs: List<String>,
        val idDocs: List<DocumentErrors.DocumentError?>,
        val idDocType: String
    ) : DocumentState()

    data class Success internal constructor(
        val document: Document
    ) : DocumentState()

    data class CountryOrIdDocTypeChanged(
        val country: String?,
        val idDocType: String?,
        val sideness: DocumentSideness
    ) : DocumentState()

    sealed class MrtdResult : DocumentState() {
        data class Success(val mrtd: MrtdData) : MrtdResult()
        data class Failure(val error: Throwable) : MrtdResult()
    }
}
