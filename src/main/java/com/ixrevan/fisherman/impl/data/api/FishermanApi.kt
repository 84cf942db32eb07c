/*
 * Declares the Retrofit endpoints: a GET that returns DiInfo wrapped in Response so callers can
 * check the status, and two POSTs with no return value.
 */
package com.ixrevan.fisherman.impl.data.api

import com.ixrevan.fisherman.impl.data.model.DiInfo
import com.ixrevan.fisherman.impl.data.model.DiRequest
import com.ixrevan.fisherman.impl.data.model.ErrorReport
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface FishermanApi {

    @GET("/resources/di/info")
    suspend fun fetchDiInfo(): Response<DiInfo>

    @POST("/resources/di/req")
    suspend fun sendDiRequest(@Body request: DiRequest)

    /**
     * The type argument fills the {type} segment of the path.
     */
    @POST("/resources/serviceLogger/{type}")
    suspend fun sendServiceLog(@Path("type") type: String, @Body body: ErrorReport)
}
