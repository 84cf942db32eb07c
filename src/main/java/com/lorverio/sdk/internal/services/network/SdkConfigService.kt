/*
 * Fetches the gateway's SDK configuration using a bearer auth token.
 */
package com.lorverio.sdk.internal.services.network

import com.lorverio.sdk.internal.types.SdkConfig

internal interface SdkConfigService {
    suspend fun fetchConfig(authToken: String): SdkConfig
}
