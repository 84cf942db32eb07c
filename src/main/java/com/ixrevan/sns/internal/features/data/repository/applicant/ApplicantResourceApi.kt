/*
 * Declares the multipart upload, delete and download endpoints for applicant document images and
 * applicant-action resources. Both uploads send the image as a file part beside a "metadata" part,
 * with caller-supplied headers and idDocSetType in the query string. They return a raw Retrofit
 * Response, so callers can check the status before reading the descriptor.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteActionResourceDescriptor
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentDescriptor
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

internal interface ApplicantResourceApi {

    @Multipart
    @POST("/resources/applicants/{applicantId}/info/idDoc")
    suspend fun uploadIdDoc(
        @Path("applicantId") applicantId: String,
        @Part image: MultipartBody.Part,
        @Part("metadata") meta: RequestBody,
        @HeaderMap headers: Map<String, String>,
        @Query("idDocSetType") idDocSetType: String
    ): Response<RemoteDocumentDescriptor>

    @Multipart
    @POST("/resources/sdk/applicantAction/resources")
    suspend fun uploadApplicantAction(
        @Part image: MultipartBody.Part,
        @Part("metadata") meta: RequestBody,
        @HeaderMap headers: Map<String, String>,
        @Query("idDocSetType") idDocSetType: String
    ): Response<RemoteActionResourceDescriptor>

    /**
     * Resource ids are Int here, while applicant ids are String. With no return value, Retrofit
     * reports a non-2xx reply only by throwing HttpException.
     */
    @DELETE("/resources/sdk/applicantAction/resources/{resourceId}")
    suspend fun deleteApplicantActionResource(@Path("resourceId") resourceId: Int)

    @DELETE("/resources/sdk/applicant/resources/{imageId}")
    suspend fun deleteSdkResource(@Path("imageId") imageId: Int)

    /**
     * Returns the unparsed ResponseBody, so the caller reads the bytes and must close the body.
     */
    @GET("/resources/applicants/{applicantId}/resources/{imageId}")
    suspend fun getResource(
        @Path("applicantId") applicantId: String,
        @Path("imageId") imageId: Int
    ): Response<ResponseBody>
}
