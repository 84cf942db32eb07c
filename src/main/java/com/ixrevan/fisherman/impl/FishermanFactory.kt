/*
 * Builds a ready FishermanSDK from the session info, the host context and the configuration. It
 * sets the shared log level first, then creates one Json codec that skips unknown keys, an OkHttp
 * client and a Retrofit FishermanApi on the configured base URL. A single FishermanRepositoryImpl
 * over that API is shared by the info provider, the SDK's saves and the error reporter. The same
 * Json instance goes to the SDK, which decodes the client's fingerprint answers with it.
 */
package com.ixrevan.fisherman.impl

import android.content.Context
import com.ixrevan.fisherman.FishermanConfiguration
import com.ixrevan.fisherman.FishermanSDK
import com.ixrevan.fisherman.FishermanTokenExpirationHandler
import com.ixrevan.fisherman.impl.data.api.FishermanApi
import com.ixrevan.fisherman.impl.data.interceptor.AuthInterceptor
import com.ixrevan.fisherman.impl.data.interceptor.HeaderInterceptor
import com.ixrevan.fisherman.impl.data.mapper.SimulationConfigMapper
import com.ixrevan.fisherman.impl.fingerprint.FingerprintClientFactory
import com.ixrevan.fisherman.impl.log.FishermanErrorReporter
import com.ixrevan.fisherman.impl.log.FishermanLogger
import com.ixrevan.fisherman.impl.provider.FingerprintProvider
import com.ixrevan.fisherman.impl.provider.InfoProvider
import com.ixrevan.fisherman.impl.repository.FishermanRepositoryImpl
import com.ixrevan.fisherman.impl.utils.FishermanSessionInfo
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Joins the SDK's parts: the backend client on the configured base URL with the header and
 * token interceptors, the repository over it, and the providers of mode and fingerprint.
 */
internal object FishermanFactory {

    fun createSdk(
        sessionInfo: FishermanSessionInfo,
        context: Context,
        configuration: FishermanConfiguration,
        tokenExpirationHandler: FishermanTokenExpirationHandler,
    ): FishermanSDK {
        // The level lives on FishermanLogger's companion, so it applies to every logger in the
        // process, including loggers of SDKs created earlier.
        FishermanLogger.level = configuration.logLevel
        // Unknown fields in backend answers are skipped instead of failing the decode.
        val json = Json { ignoreUnknownKeys = true }
        // OkHttp runs application interceptors in the order they are added, so the header
        // interceptor handles each request before the auth interceptor does.
        val http = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor(sessionInfo))
            .addInterceptor(AuthInterceptor(configuration.accessToken, tokenExpirationHandler))
            .build()
        // Retrofit rejects a base URL whose path does not end in '/', so a bad configured URL
        // throws here, while the SDK is being created.
        val api = Retrofit.Builder()
            .baseUrl(configuration.baseUrl)
            .client(http)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(FishermanApi::class.java)
        val repository = FishermanRepositoryImpl(api, SimulationConfigMapper())
        // The fingerprint client factory gets the application context, which is what the ZalmeZa
        // clients it builds receive.
        return FishermanSDKImpl(
            InfoProvider(repository),
            FingerprintProvider(configuration, FingerprintClientFactory(context.applicationContext)),
            repository,
            FishermanErrorReporter(configuration, repository),
            json,
        )
    }
}
