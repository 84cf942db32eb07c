/*
 * Declares the operations the document steps call: uploads, identity and metadata submissions,
 * chip-read reports, applicant status and the session config. It mirrors ApplicantRepository, but
 * splits the chip report into separate calls for an error, the read fields and the two data
 * blocks. Its uploads default metadata to an empty map and take no progress listener.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.MRTDError
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import com.ixrevan.sns.internal.features.data.model.common.remote.SdkInitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DataState
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycResponse
import java.io.File
import java.io.InputStream

internal interface DocumentUploadRepository {
    /**
     * Returns no Try, so a failure can reach the caller only as an exception.
     */
    suspend fun fetchStepById(stepId: Int)

    suspend fun submitIdentity(applicantId: String, idDocSubSetType: String, identity: IdentityRequest): Try<EkycResponse>

    suspend fun submitMetadata(applicantId: String, idDocSetType: String, metadata: MetadataRequest): Try<EkycResponse>

    /**
     * Because documentType follows metadata and has no default, a caller that omits metadata must
     * pass documentType by name.
     */
    suspend fun uploadDocumentFile(
        applicantId: String,
        idDocSetType: String,
        file: File,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String> = emptyMap(),
        documentType: DocumentType,
    ): Try<RemoteDocumentDescriptor>

    suspend fun uploadDocumentStream(
        applicantId: String,
        idDocSetType: String,
        stream: InputStream,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String> = emptyMap(),
        documentType: DocumentType,
    ): Try<RemoteDocumentDescriptor>

    /**
     * Like the other two chip-read calls, this returns NfcResponse directly rather than a Try, so
     * errors are thrown.
     */
    suspend fun submitMrtdError(applicantId: String, idDocSetType: String, idDocType: String, error: MRTDError): NfcResponse

    suspend fun submitMrtdFields(applicantId: String, idDocSetType: String, idDocType: String, fields: List<Any>): NfcResponse

    /**
     * Only the second data block may be null.
     */
    suspend fun submitMrtdData(applicantId: String, idDocSetType: String, idDocType: String, mrtdData1: String, mrtdData2: String?): NfcResponse

    /**
     * Unlike ApplicantRepository.fetchApplicant, this yields the mapped Applicant instead of the
     * raw DataState.
     */
    suspend fun fetchApplicant(applicantId: String): Try<Applicant>

    suspend fun uploadBytes(key: String, bytes: ByteArray): Try<Unit>

    suspend fun submitDocuments(documents: List<RemoteDocumentDescriptor>): Try<List<RemoteDocumentDescriptor>>

    /**
     * Gives the same SdkInitResponse type that ApplicantRepository.fetchSteps gives.
     */
    suspend fun fetchConfig(): Try<SdkInitResponse>

    suspend fun fetchVerification(verificationId: String): Try<DataState>

    suspend fun refreshStatus(): Try<Applicant>

    suspend fun fetchStatus(): Try<DataState>

    suspend fun clearCache()

    suspend fun deleteDocument(documentId: String): Try<Unit>
}
