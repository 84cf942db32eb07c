/*
 * Builds a ZalmeZaClient for the source that the backend names. It wraps the client in a
 * FingerprintClient that runs identification on the IO dispatcher and returns any exception as a
 * failed Result.
 */
package com.ixrevan.fisherman.impl.fingerprint

import android.content.Context
import com.ixrevan.fisherman.impl.model.FingerprintMode.FingerprintParams
import com.ixrevan.fisherman.impl.model.FingerprintMode.FingerprintParams.FingerprintSource
import com.zalmeza.android.ZalmeZaClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates the identification client for the source the backend named.
 */
internal class FingerprintClientFactory(private val context: Context) {

    fun createClient(params: FingerprintParams): FingerprintClient {
        // Each source passes only one of endpoint or region; the other argument keeps its default.
        val client = when (val source = params.source) {
            is FingerprintSource.EndpointSource -> ZalmeZaClient(context, params.sourceId, endpoint = source.endpoint)
            is FingerprintSource.RegionSource -> ZalmeZaClient(context, params.sourceId, region = source.region)
        }
        return object : FingerprintClient {
            /**
             * client.identify runs on Dispatchers.IO, and runCatching turns anything it throws
             * into Result.failure.
             */
            override suspend fun identify(linkedId: String): Result<String?> =
                withContext(Dispatchers.IO) { runCatching { client.identify(linkedId) } }
        }
    }
}
