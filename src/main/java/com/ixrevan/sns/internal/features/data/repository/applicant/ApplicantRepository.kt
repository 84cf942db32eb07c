/*
 * Declares the applicant-side backend operations: uploading document images from a file or a
 * stream, sending identity, metadata and chip-read results, reading the applicant's status and
 * session steps, and deleting documents. Every call except submitNfc and clearCache returns a Try,
 * so callers branch on Success or Failure instead of catching.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import com.ixrevan.sns.internal.features.data.model.common.remote.SdkInitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DataState
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycResponse
import com.ixrevan.sns.internal.features.data.utils.FileUploader
import java.io.File
import java.io.InputStream

/**
 * The applicant's documents and status on the backend; failures come back as [Try.Failure].
 */
interface ApplicantRepository {
    /**
     * Yields no step data; ApplicantRepositoryImpl requests the step's settings and discards the
     * response.
     */
    suspend fun fetchStepById(stepId: Int): Try<Unit>

    /**
     * The listener receives progress during the transfer.
     */
    suspend fun uploadDocumentFile(
        applicantId: String,
        idDocSetType: String,
        file: File,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String>,
        documentType: DocumentType,
        listener: FileUploader.ProgressListener?,
    ): Try<RemoteDocumentDescriptor>

    /**
     * Takes no progress listener; ApplicantRepositoryImpl reads the whole stream into memory and
     * closes it before sending.
     */
    suspend fun uploadDocumentStream(
        applicantId: String,
        idDocSetType: String,
        stream: InputStream,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String>,
        documentType: DocumentType,
    ): Try<RemoteDocumentDescriptor>

    /**
     * Returns the backend's EkycResponse for the confirmed identity.
     */
    suspend fun submitIdentity(applicantId: String, idDocSubSetType: String, identity: IdentityRequest): Try<EkycResponse>

    suspend fun submitMetadata(applicantId: String, idDocSetType: String, metadata: MetadataRequest): Try<EkycResponse>

    /**
     * A chip read: its fields, its two data blocks, or the errors that ended it. Throws on failure.
     */
    suspend fun submitNfc(
        applicantId: String,
        idDocSetType: String,
        idDocType: String,
        fields: List<Any>?,
        mrtdData1: String?,
        mrtdData2: String?,
        errors: List<String>?,
    ): NfcResponse

    suspend fun submitDocuments(documents: List<RemoteDocumentDescriptor>): Try<List<RemoteDocumentDescriptor>>

    suspend fun uploadBytes(key: String, bytes: ByteArray): Try<Unit>

    /**
     * In ApplicantRepositoryImpl, the id does not select the applicant: the status of the access
     * token's applicant is returned, the same as fetchStatus.
     */
    suspend fun fetchApplicant(applicantId: String): Try<DataState>

    suspend fun fetchStatus(): Try<DataState>

    /**
     * Same request as fetchStatus, but the result is mapped into an Applicant.
     */
    suspend fun refreshStatus(): Try<Applicant>

    suspend fun fetchVerification(verificationId: String): Try<DataState>

    /**
     * In ApplicantRepositoryImpl, this re-inits the SDK with the configured locale.
     */
    suspend fun fetchSteps(): Try<SdkInitResponse>

    /**
     * The id must be numeric: ApplicantRepositoryImpl calls toInt on it, so any other string gives
     * a Failure.
     */
    suspend fun deleteDocument(documentId: String): Try<Unit>

    suspend fun clearCache()
}
