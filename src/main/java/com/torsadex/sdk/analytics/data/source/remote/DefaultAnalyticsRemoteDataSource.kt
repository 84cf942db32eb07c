/*
 * Posts each event's params, encoded by toBase64Json, as a form-encoded body to the collector.
 * Each instance builds one OkHttp client with shared timeouts and a fixed URL, and every call uses
 * it.
 */
package com.torsadex.sdk.analytics.data.source.remote

import com.torsadex.sdk.analytics.data.source.remote.client.httpClient
import com.torsadex.sdk.analytics.data.source.remote.dto.Event
import com.torsadex.sdk.analytics.utils.Logger
import com.torsadex.sdk.analytics.utils.toBase64Json

import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * 60 × 1000 = 60000 ms, used for connect, socket and whole-request timeouts.
 */
private const val DEFAULT_TIMEOUT = 60L * 1000L
/**
 * The collector's address is a setting (system property "torsadex.analytics.url"); unset, events go to
 * this machine.
 */
private val URL = System.getProperty("torsadex.analytics.url") ?: "http://127.0.0.1/vgs"

internal class DefaultAnalyticsRemoteDataSource : AnalyticsRemoteDataSource {

    /**
     * defaultRequest supplies the URL and content type, so the post below only sets a body.
     */
    private val client = httpClient {
        install(HttpTimeout) {
            connectTimeoutMillis = DEFAULT_TIMEOUT
            socketTimeoutMillis = DEFAULT_TIMEOUT
            requestTimeoutMillis = DEFAULT_TIMEOUT
        }
        defaultRequest {
            url(URL)
            contentType(ContentType.Application.FormUrlEncoded)
        }
    }

    override suspend fun capture(event: Event) {
        // Encoding sits outside the try, so its errors reach the caller; request failures are only
        // logged.
        val body = event.params.toBase64Json()
        try {

            client.post { setBody(body) }

        } catch (t: Throwable) {
            Logger.e(message = "Analytics request failed with exception.", throwable = t)
        }
    }
}
