/*
 * Implements DocumentUploadRepository by forwarding every call to one ApplicantRepository, so
 * uploads, status, verification, MRTD and eKYC work all land there. Most methods pass their
 * arguments straight through and return the repository's Try unchanged. A few reshape the call.
 * fetchConfig maps to fetchSteps, and uploadDocumentFile adds a trailing null argument. The three
 * MRTD methods fill different slots of submitNfc with nulls, and fetchApplicant passes its result
 * through ApplicantResponseMapper.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.MRTDError
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import com.ixrevan.sns.internal.features.data.model.common.remote.SdkInitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DataState
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponseMapper
import java.io.File
import java.io.InputStream

internal class ApplicantRepositoryAdapter(
    private val repository: ApplicantRepository
) : DocumentUploadRepository {
    /**
     * The trailing null fills an eighth repository parameter that this interface does not expose.
     * Stream uploads pass only seven arguments.
     */
    override suspend fun uploadDocumentFile(
        applicantId: String,
        idDocSetType: String,
        file: File,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String>,
        documentType: DocumentType
    ): Try<RemoteDocumentDescriptor> = repository.uploadDocumentFile(
        applicantId,
        idDocSetType,
        file,
        fileName,
        side,
        metadata,
        documentType,
        null,
    )

    /**
     * The expression body makes the return type whatever repository.clearCache returns.
     */
    override suspend fun clearCache() = repository.clearCache()
    override suspend fun refreshStatus(): Try<Applicant> = repository.refreshStatus()
    /**
     * The config fetch delegates to fetchSteps, a differently named repository method.
     */
    override suspend fun fetchConfig(): Try<SdkInitResponse> = repository.fetchSteps()
    override suspend fun fetchVerification(verificationId: String): Try<DataState> =
        repository.fetchVerification(verificationId)
    override suspend fun uploadDocumentStream(
        applicantId: String,
        idDocSetType: String,
        stream: InputStream,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String>,
        documentType: DocumentType,
    ): Try<RemoteDocumentDescriptor> =
        repository.uploadDocumentStream(applicantId, idDocSetType, stream, fileName, side, metadata, documentType)
    override suspend fun deleteDocument(documentId: String): Try<Unit> =
        repository.deleteDocument(documentId)
    /**
     * The block body discards the repository's result, so this override returns Unit and gives
     * callers no success or failure value.
     */
    override suspend fun fetchStepById(stepId: Int) {
        repository.fetchStepById(stepId)
    }
    /**
     * submitNfc takes fields, two MRTD data strings and an error list in that order; an
     * error submission sets only the list, holding one wire value such as "userSkipped".
     */
    override suspend fun submitMrtdError(
        applicantId: String,
        idDocSetType: String,
        idDocType: String,
        error: MRTDError
    ) = repository.submitNfc(applicantId, idDocSetType, idDocType, null, null, null, listOf(error.value))

    /**
     * Only the fields slot is set. Both MRTD data slots and the error list are null, and the
     * List<Any> is forwarded as is.
     */
    override suspend fun submitMrtdFields(
        applicantId: String,
        idDocSetType: String,
        idDocType: String,
        fields: List<Any>
    ) = repository.submitNfc(applicantId, idDocSetType, idDocType, fields, null, null, null)

    /**
     * Only the two data slots are set. mrtdData2 may itself be null, in which case only mrtdData1
     * carries data.
     */
    override suspend fun submitMrtdData(
        applicantId: String,
        idDocSetType: String,
        idDocType: String,
        mrtdData1: String,
        mrtdData2: String?
    ) = repository.submitNfc(applicantId, idDocSetType, idDocType, null, mrtdData1, mrtdData2, null)

    /**
     * Forwards idDocSubSetType, unlike submitMetadata, which forwards idDocSetType.
     */
    override suspend fun submitIdentity(applicantId: String, idDocSubSetType: String, identity: IdentityRequest): Try<EkycResponse> {
        return repository.submitIdentity(applicantId, idDocSubSetType, identity)
    }

    override suspend fun submitMetadata(applicantId: String, idDocSetType: String, metadata: MetadataRequest): Try<EkycResponse> {
        return repository.submitMetadata(applicantId, idDocSetType, metadata)
    }

    /**
     * Returns whatever list of descriptors the repository produces for the given documents.
     */
    override suspend fun submitDocuments(documents: List<RemoteDocumentDescriptor>): Try<List<RemoteDocumentDescriptor>> {
        return repository.submitDocuments(documents)
    }

    override suspend fun uploadBytes(key: String, bytes: ByteArray): Try<Unit> {
        return repository.uploadBytes(key, bytes)
    }
    /**
     * Takes no applicant id. The repository's status Try is returned unchanged.
     */
    override suspend fun fetchStatus(): Try<DataState> {
        return repository.fetchStatus()
    }

    /**
     * This is the only method that reshapes a result: the repository's response goes through
     * ApplicantResponseMapper to become a Try<Applicant>.
     */
    override suspend fun fetchApplicant(applicantId: String): Try<Applicant> {
        return ApplicantResponseMapper.map(repository.fetchApplicant(applicantId))
    }
}
