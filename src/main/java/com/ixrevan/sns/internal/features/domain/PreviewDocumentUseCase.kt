package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocCaptureLogger

/**
 * Guesses the country and document type of an identity document whose type the applicant did not
 * choose, as the metadata sent beside its image.
 */
internal class PreviewDocumentUseCase(private val tag: String, private val detector: DocumentTypeDetector) {

    suspend fun detect(document: Document): Map<String, String> {
        // Passes no country, so the detector guesses both the country and the type.
        val result = detector.detect(null, document)
        DocCaptureLogger.log(tag, "detected ${result.countryKey} ${result.idDocType}")
        // These keys are the metadata field names sent with the image.
        return mapOf("country" to result.countryKey, "idDocType" to result.idDocType)
    }
}
