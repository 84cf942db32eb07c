/*
 * Reads the settings' document types, nested first by country and then by document set, and
 * returns the type names accepted there. The companion's lookup is also what the sideness lookup
 * uses, so both read the same nested maps.
 */
package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * The document types (passport, ID card, ...) the settings accept for a document in a country.
 */
class DocumentTypeRepository(private val dynamicRepository: DynamicRepository) {
    /**
     * The keys of the set's map become the type names. Settings that aren't loaded, or an unknown
     * country or set, give an empty list.
     */
    fun getDocumentTypes(document: Document, country: String): List<String> =
        typesOf(dynamicRepository, document, country)?.keys?.map { it.toString() }.orEmpty()

    internal companion object {
        fun typesOf(repository: DynamicRepository, document: Document, country: String): Map<*, *>? =
            (repository.getAgreementsSettings()?.documentTypesByCountry()?.get(country) as? Map<*, *>)
                ?.get(document.type.value) as? Map<*, *>
    }
}
