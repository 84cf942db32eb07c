/*
 * Implements both the applicant repository and its language data source over three APIs: one for
 * applicant fields and eKYC submissions, one for document resources, and the SDK API for status
 * and re-initialisation. Most methods wrap a single API call in Try.of, so any Exception becomes
 * Try.Failure while cancellation is rethrown. Both upload variants share one private path that
 * adds the side to the metadata and sends it as a JSON part beside the image. Three operations
 * return a failure without making any request.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantDataResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponseMapper
import com.ixrevan.sns.internal.features.data.repository.common.SdkApi
import com.ixrevan.sns.internal.features.data.utils.FileUploader
import java.io.File
import java.io.InputStream
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * The applicant's calls over the backend API. The applicant of the session is the one the access
 * token belongs to.
 */
internal class ApplicantRepositoryImpl(
    private val api: ApplicantApi,
    private val resources: ApplicantResourceApi,
    private val sdk: SdkApi,
    private val config: ConfigProvider,
    private val json: Json,
) : ApplicantRepository, ApplicantDataSource {

    /**
     * Not wrapped in Try, so any failure reaches the caller as an exception.
     */
    override suspend fun updateLanguage(applicantId: String, languageCode: String): ApplicantDataResponse {
        api.updateApplicantAndLanguage(jsonBody(mapOf("id" to applicantId, "lang" to languageCode)))
        // The update's reply is ignored; the fields come from a second request made after the
        // update finishes.
        return ApplicantDataResponse(applicantId, languageCode, api.getApplicantData().fields)
    }

    /**
     * When a listener is given, FileUploader wraps the file body so that progress is reported
     * while the part is written.
     */
    override suspend fun uploadDocumentFile(
        applicantId: String,
        idDocSetType: String,
        file: File,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String>,
        documentType: DocumentType,
        listener: FileUploader.ProgressListener?,
    ) = Try.of { upload(applicantId, idDocSetType, FileUploader.part(file, fileName, listener), side, metadata) }

    /**
     * FileUploader reads the stream fully into memory and closes it before the upload starts.
     */
    override suspend fun uploadDocumentStream(
        applicantId: String,
        idDocSetType: String,
        stream: InputStream,
        fileName: String,
        side: IdentitySide,
        metadata: Map<String, String>,
        documentType: DocumentType,
    ) = Try.of { upload(applicantId, idDocSetType, FileUploader.part(stream, fileName), side, metadata) }

    /**
     * The metadata (document type, country, ...) travels as a JSON part beside the image, with the
     * side added.
     */
    private suspend fun upload(
        applicantId: String,
        idDocSetType: String,
        image: MultipartBody.Part,
        side: IdentitySide,
        metadata: Map<String, String>,
    ): RemoteDocumentDescriptor {
        // Because the right-hand map wins in +, any idDocSubType already present in metadata is
        // replaced by the side's value. For example, {country: X} with a side value v gives
        // {country: X, idDocSubType: v}.
        val meta = jsonBody(metadata + ("idDocSubType" to side.value))
        val response = resources.uploadIdDoc(applicantId, image, meta, emptyMap(), idDocSetType)
        // A response with no body, as with an error status, is turned into HttpException. Try.of
        // in the callers then turns that into a Failure.
        return response.body() ?: throw HttpException(response)
    }

    override suspend fun submitIdentity(applicantId: String, idDocSubSetType: String, identity: IdentityRequest) =
        Try.of { api.confirmEkyc(applicantId, idDocSubSetType, identity) }

    override suspend fun submitMetadata(applicantId: String, idDocSetType: String, metadata: MetadataRequest) =
        Try.of { api.submitEkyc(applicantId, idDocSetType, metadata) }

    /**
     * Not wrapped in Try, so API exceptions reach the caller. Each field is sent as its toString
     * value, and null lists stay null.
     */
    override suspend fun submitNfc(
        applicantId: String,
        idDocSetType: String,
        idDocType: String,
        fields: List<Any>?,
        mrtdData1: String?,
        mrtdData2: String?,
        errors: List<String>?,
    ): NfcResponse = api.submitNfc(
        NfcRequest(applicantId, idDocSetType, idDocType, fields?.map { it.toString() }, mrtdData1, mrtdData2, errors)
    )

    /**
     * The id is not passed on; the status is fetched for the token's applicant.
     */
    override suspend fun fetchApplicant(applicantId: String) = fetchStatus()

    override suspend fun fetchStatus() = Try.of { sdk.getApplicantIdDocsStatus() }

    /**
     * Runs fetchStatus and hands the whole Try, success or failure, to ApplicantResponseMapper.
     */
    override suspend fun refreshStatus() = ApplicantResponseMapper.map(fetchStatus())

    override suspend fun fetchSteps() = Try.of { sdk.reinitSdk(config.locale) }

    /**
     * The step id travels as a string; the response is dropped and Unit is returned.
     */
    override suspend fun fetchStepById(stepId: Int) = Try.of { api.getPoaStepSettings(stepId.toString()); Unit }

    /**
     * If documentId does not parse as an Int, toInt throws NumberFormatException, which Try.of
     * turns into a Failure before any request is made.
     */
    override suspend fun deleteDocument(documentId: String) = Try.of { resources.deleteSdkResource(documentId.toInt()) }

    override suspend fun submitDocuments(documents: List<RemoteDocumentDescriptor>) = noRoute("submitDocuments")

    override suspend fun uploadBytes(key: String, bytes: ByteArray) = noRoute("uploadBytes")

    override suspend fun fetchVerification(verificationId: String) = noRoute("fetchVerification")

    /**
     * Nothing is kept between calls.
     */
    override suspend fun clearCache() = Unit

    /**
     * Builds a Failure carrying UnsupportedOperationException with the call's name; nothing is
     * sent.
     */
    private fun noRoute(call: String) = Try.Failure(UnsupportedOperationException("The backend API has no route for $call"))

    /**
     * Encodes the map as a flat JSON object of strings and wraps it as an application/json body,
     * for the language update and the upload metadata.
     */
    private fun jsonBody(values: Map<String, String>) = json.encodeToString(values).toRequestBody(JSON)

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
