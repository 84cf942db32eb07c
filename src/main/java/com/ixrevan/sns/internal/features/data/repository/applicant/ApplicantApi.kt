/*
 * Declares the Retrofit endpoints for applicant-level work: reading and saving applicant data
 * forms, confirming identifiers with a code, eKYC submit, skip and confirm, video-ident, location,
 * NFC, questionnaires, proof-of-residence GPS, e-signature and agreements. Each suspend method
 * becomes one HTTP request whose body is deserialized into the declared return type. Many
 * operations come in pairs, one on applicant paths and one on applicantAction paths, with the same
 * body type. Identifier confirmation is split into a request call and a verify call; verify takes
 * a verificationId in the path and the code as a query parameter.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.ApplicantActionRequest
import com.ixrevan.sns.internal.features.data.model.common.QuestionnaireRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.ApplicantDataForm
import com.ixrevan.sns.internal.features.data.model.common.remote.ApplicantDataFormResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.AvailableLanguagesResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.GpsAddressRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentifierConfirmationRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentityRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.MetadataRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantDataResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycSkipResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.QuestionnaireResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.VideoIdentResponse
import com.ixrevan.sns.internal.features.data.model.esign.ESignConfirmRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignProvideDataRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignSubmissionResponse
import com.ixrevan.sns.internal.features.data.repository.applicant.data.AgreementsRequest
import com.ixrevan.sns.internal.features.data.repository.applicant.data.AgreementsResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths starting with "/" resolve from the host root and drop any path in the base URL, while
 * paths without it resolve relative to the base URL, so both kinds reach the same place only when
 * the base URL has no path.
 */
internal interface ApplicantApi {

    @GET("/resources/sdk/applicant/applicantData")
    suspend fun getApplicantData(): ApplicantDataFormResponse

    @GET("/resources/sdk/applicantAction/applicantData")
    suspend fun getApplicantActionData(): ApplicantDataFormResponse

    /**
     * The body is a raw RequestBody, so the caller builds and encodes the payload itself. The path
     * has no leading slash, so it resolves relative to the base URL.
     */
    @PATCH("resources/applicants")
    suspend fun updateApplicantAndLanguage(
        @Body applicantAndLanguage: RequestBody,
    ): NfcResponse

    @PUT("/resources/sdk/applicant/applicantData")
    suspend fun updateApplicantData(
        @Body applicantDataForm: ApplicantDataForm,
    ): NfcResponse

    @PUT("/resources/sdk/applicantAction/applicantData")
    suspend fun updateApplicantActionData(
        @Body applicantDataForm: ApplicantDataForm,
    ): NfcResponse

    /**
     * The applicant variant of the confirmation request. The action variant below sends the same
     * IdentifierConfirmationRequest body under an action id instead.
     */
    @POST("resources/applicants/{applicantId}/identifierConfirmation/-/request")
    suspend fun requestApplicantIdentifierConfirmation(
        @Path("applicantId") applicantId: String,
        @Body data: IdentifierConfirmationRequest
    ): ApplicantDataResponse

    @POST("resources/applicantActions/{actionId}/identifierConfirmation/-/request")
    suspend fun requestIdentifierConfirmation(
        @Path("actionId") actionId: String,
        @Body requestCode: IdentifierConfirmationRequest
    ): ApplicantDataResponse

    /**
     * The code travels as a query parameter on a POST with no body. Retrofit URL-encodes it.
     */
    @POST("resources/applicants/{applicantId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyIdentifier(
        @Path("applicantId") applicantId: String,
        @Path("verificationId") verificationId: String,
        @Query("code") code: String
    ): ApplicantDataResponse

    @POST("resources/applicantActions/{actionId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyActionIdentifier(
        @Path("actionId") actionId: String,
        @Path("verificationId") verificationId: String,
        @Query("code") code: String
    ): ApplicantDataResponse

    /**
     * idDocSetType goes in the query string, while the MetadataRequest is the JSON body.
     */
    @POST("resources/applicants/{applicantId}/ekyc/submit")
    suspend fun submitEkyc(
        @Path("applicantId") applicantId: String,
        @Query("idDocSetType") idDocSetType: String,
        @Body data: MetadataRequest
    ): EkycResponse

    @POST("resources/applicants/{applicantId}/ekyc/skip")
    suspend fun skipEkyc(@Path("applicantId") applicantId: String): EkycSkipResponse

    /**
     * Needs both the applicant id and a confirmationId. The identity data goes in the body.
     */
    @POST("resources/applicants/{applicantId}/ekyc/confirm/{confirmationId}")
    suspend fun confirmEkyc(
        @Path("applicantId") applicantId: String,
        @Path("confirmationId") confirmationId: String,
        @Body data: IdentityRequest
    ): EkycResponse

    /**
     * Takes no arguments. Neither the path nor a body names the applicant action.
     */
    @POST("/resources/sdk/applicantAction/status/pending")
    suspend fun setApplicantActionPending(): NfcResponse

    @POST("/resources/sdk/videoIdent/apply")
    suspend fun applyVideoIdent(): VideoIdentResponse

    @POST("/resources/sdk/videoIdent/confirm")
    suspend fun confirmVideoIdent(): NfcResponse

    /**
     * The body is a caller-built RequestBody. The reply is left as an untyped map rather than a
     * model class.
     */
    @POST("/resources/applicants/{applicantId}/info/location")
    suspend fun submitLocation(@Path("applicantId") applicantId: String, @Body data: RequestBody): Map<String, Any?>

    /**
     * Unlike submitLocation, this carries no applicant id in the path.
     */
    @POST("/resources/applicants/info/location/skip")
    suspend fun skipLocation(): NfcResponse

    @POST("/resources/applicants/{applicantId}/status/pending")
    suspend fun setApplicantPending(@Path("applicantId") applicantId: String): NfcResponse

    @POST("/resources/sdk/applicant/nfc")
    suspend fun submitNfc(@Body data: NfcRequest): NfcResponse

    /**
     * The id is substituted into the middle of the "-;id=..." path segment. Retrofit URL-encodes
     * it by default, so reserved characters in the id are escaped rather than splitting the
     * segment.
     */
    @GET("/resources/questionnaires/-;id={questionnaireId}/one")
    suspend fun getQuestionnaire(@Path("questionnaireId") questionnaireId: String): QuestionnaireResponse

    @GET("/resources/sdk/poaStepSettings/{poaStepSettingId}")
    suspend fun getPoaStepSettings(@Path("poaStepSettingId") poaStepSettingId: String): ApplicantResponse

    /**
     * Declared as Any?, so callers get no typed shape for the reply.
     */
    @PUT("/resources/sdk/applicant/proofOfResidence/gps/address")
    suspend fun submitProofOfResidenceGps(@Body data: GpsAddressRequest): Any?

    @POST("/resources/sdk/applicant/questionnaires")
    suspend fun submitQuestionnaire(@Body data: QuestionnaireRequest): QuestionnaireResponse

    /**
     * A PATCH on the action collection that reuses QuestionnaireResponse as its reply type.
     */
    @PATCH("/resources/applicantActions")
    suspend fun updateApplicantAction(@Body data: ApplicantActionRequest): QuestionnaireResponse

    /**
     * There is no leading slash, so this resolves relative to the base URL.
     */
    @GET("resources/sdk/videoIdent/availableLanguages")
    suspend fun getAvailableLanguages(): AvailableLanguagesResponse

    /**
     * Starts an e-signature for the applicant and takes no body. It and the three calls below all
     * return ESignSubmissionResponse.
     */
    @POST("/resources/applicants/{applicantId}/esign/init")
    suspend fun initESign(@Path("applicantId") applicantId: String): ESignSubmissionResponse

    /**
     * Carries an ESignRequest body for the applicant named in the path.
     */
    @POST("/resources/applicants/{applicantId}/esign/request")
    suspend fun requestESign(@Path("applicantId") applicantId: String, @Body request: ESignRequest): ESignSubmissionResponse

    /**
     * Sends the ESignProvideDataRequest body on the same applicant path as init and request.
     */
    @POST("/resources/applicants/{applicantId}/esign/provideData")
    suspend fun provideESignData(@Path("applicantId") applicantId: String, @Body request: ESignProvideDataRequest): ESignSubmissionResponse

    /**
     * Carries an ESignConfirmRequest body. Its reply type matches the other e-sign calls.
     */
    @POST("/resources/applicants/{applicantId}/esign/confirm")
    suspend fun confirmESign(@Path("applicantId") applicantId: String, @Body request: ESignConfirmRequest): ESignSubmissionResponse

    /**
     * The agreements go to an sdk path without an applicant id. The action variant below names the
     * action in the path.
     */
    @POST("resources/sdk/applicant/agreement")
    suspend fun submitAgreements(@Body agreements: AgreementsRequest): AgreementsResponse

    @POST("resources/applicantActions/{actionId}/agreements")
    suspend fun submitActionAgreements(@Path("actionId") actionId: String, @Body agreements: AgreementsRequest): AgreementsResponse
}
