package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.documents.DocumentSideness

/**
 * How many sides a document has, from the settings: for one document type, or for a country when
 * all its types agree.
 */
class DocumentSidenessRepository(private val dynamicRepository: DynamicRepository) {
    fun getSideness(document: Document, country: String, type: String? = null): DocumentSideness {
        val types = DocumentTypeRepository.typesOf(dynamicRepository, document, country) ?: return DocumentSideness.UNKNOWN
        // With a type, its one value decides; without, every type must agree. Two different sides,
        // or no types at all, give UNKNOWN.
        val sides = (if (type != null) listOf(types[type]) else types.values).map { sidenessOf(it) }.toSet()
        return sides.singleOrNull() ?: DocumentSideness.UNKNOWN
    }

    /**
     * Matches an enum name exactly; any other value, null included, counts as UNKNOWN.
     */
    private fun sidenessOf(value: Any?) = DocumentSideness.entries.firstOrNull { it.name == value } ?: DocumentSideness.UNKNOWN
}
