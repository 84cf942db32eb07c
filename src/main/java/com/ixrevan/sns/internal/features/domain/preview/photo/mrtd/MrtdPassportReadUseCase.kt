/*
 * Adapts a passport document to the chip-reading base class by handing each read to a
 * ReadMrtdUseCase built over the same repositories and document.
 */
package com.ixrevan.sns.internal.features.domain.preview.photo.mrtd

import android.nfc.tech.IsoDep
import com.ixrevan.sns.internal.features.data.model.common.MrtdPassportDocument
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository

/**
 * Reads a passport's chip with the passport's access data, and submits the read as [ReadMrtdUseCase] does.
 */
internal class MrtdPassportReadUseCase(
    applicantRepository: DocumentUploadRepository,
    commonRepository: CommonRepository,
    document: MrtdPassportDocument,
) : MrtdReadUseCase(applicantRepository, commonRepository) {

    private val reader = ReadMrtdUseCase(applicantRepository, commonRepository, document)

    /**
     * The progress callbacks and the outcome come straight from the inner reader; nothing is added
     * here.
     */
    override suspend fun read(isoDep: IsoDep, onProgress: (Int) -> Unit): ReadOutcome = reader.read(isoDep, onProgress)
}
