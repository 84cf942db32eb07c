/*
 * Declares the SDK's backend HTTP calls as a Retrofit interface, for which Retrofit generates the
 * implementation. Each suspend method sends one request and has the configured converter turn the
 * response body into the declared return type. The lang query parameter passes the requested
 * language to init, reinit and i18n calls.
 */
package com.ixrevan.sns.internal.features.data.repository.common

import com.ixrevan.sns.core.data.model.SNSInitConfig
import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.model.common.remote.SdkInitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantActionStatus
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DataState
import com.ixrevan.sns.internal.features.data.model.common.remote.response.InitialState
import com.ixrevan.sns.internal.ff.model.FeatureFlag
import com.ixrevan.sns.internal.ff.model.FeatureFlagsRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface SdkApi {

    @POST("/resources/sdkIntegrations/msdkInit")
    suspend fun initSdk(@Body conf: SNSInitConfig, @Query("lang") language: String): SdkInitResponse

    @POST("/resources/featureFlags/msdk")
    suspend fun fetchFeatureFlags(@Body requestedFlags: FeatureFlagsRequest): Map<String, FeatureFlag>

    @POST("/resources/sdkIntegrations/msdkReinit")
    suspend fun reinitSdk(@Query("lang") language: String): SdkInitResponse

    @GET("resources/sdkIntegrations/-/clientIntegrationSettings")
    suspend fun getClientIntegrationSettings(): Map<String, Any>

    @GET("/resources/msdk/i18n")
    suspend fun getI18nMessages(@Query("lang") language: String): Map<String, Any>

    @GET("/resources/sdk/applicantAction/withIdDocsStatus")
    suspend fun getIdDocsActionStatus(): ApplicantActionStatus

    @GET("/resources/sdk/applicant/withIdDocsStatus")
    suspend fun getApplicantIdDocsStatus(): DataState

    @GET("/resources/sdk/state/restriction")
    suspend fun getRestrictionState(): Response<InitialState>

    @GET("/resources/sdkIntegrations/agreements")
    suspend fun getAgreements(): List<Agreement>
}
