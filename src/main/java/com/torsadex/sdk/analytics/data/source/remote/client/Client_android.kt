package com.torsadex.sdk.analytics.data.source.remote.client

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Creates a Ktor client on the OkHttp engine and applies the caller's configuration block, which
 * is empty by default.
 */
internal fun httpClient(config: HttpClientConfig<*>.() -> Unit = {}) = HttpClient(OkHttp) {
    config()
}
