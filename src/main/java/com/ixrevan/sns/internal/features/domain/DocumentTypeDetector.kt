/*
 * Picks a country key, document type and sideness for a captured document. Agreement settings are
 * read first, and when they list exactly one country the repositories narrow type and sideness
 * from it, returning at once if only one type matches. Otherwise the country comes from the MRZ
 * value, then the first non-blank configured key, then a fixed fallback code.
 */
package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentDefaults
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.documents.DocumentSideness
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger

internal class DocumentTypeDetector(
    private val dynamicRepository: DynamicRepository,
    private val documentTypeRepository: DocumentTypeRepository,
    private val sidenessRepository: DocumentSidenessRepository
) {
    data class Result(
        val countryKey: String,
        val idDocType: String,
        val sideness: DocumentSideness
    )

    suspend fun detect(mrzCountry: String?, document: Document): Result {
        DocCaptureLogger.log("DocCapture", "Try guess country and idDocType")
        var sideness = DocumentSideness.UNKNOWN
        val settings = dynamicRepository.getAgreementsSettings()
        // A single configured country is taken as the document's country.
        val countryKey = settings?.documentTypesByCountry()?.let { types ->
            types.keys.takeIf { types.size == 1 }?.firstOrNull()?.also { countryKey ->
                val idDocTypes = documentTypeRepository.getDocumentTypes(document, countryKey)
                // With one type the result is fully known, so sideness is looked up by country and
                // type and the rest is skipped.
                if (idDocTypes.size == 1) {
                    return Result(
                        countryKey = countryKey,
                        idDocType = idDocTypes.first(),
                        sideness = sidenessRepository.getSideness(document, countryKey, idDocTypes.first())
                    )
                } else {
                    // With zero or several types, sideness is looked up by country alone, and this
                    // configured country still takes precedence over the MRZ value.
                    sideness = sidenessRepository.getSideness(document, countryKey)
                }
            }
        } ?: mrzCountry ?: settings?.documentTypesByCountry()?.keys?.firstOrNull()?.takeIf { it.isNotBlank() } ?: "ATA"
        /**
         * Sideness stays UNKNOWN here unless set above: two configured countries and a null MRZ
         * value give the first key, and the first repository type or the default.
         */
        val idDocType = documentTypeRepository.getDocumentTypes(
            document,
            countryKey
        ).firstOrNull() ?: DocumentDefaults.IdDocType.Default.value()
        return Result(countryKey = countryKey, idDocType = idDocType, sideness = sideness)
    }
}
