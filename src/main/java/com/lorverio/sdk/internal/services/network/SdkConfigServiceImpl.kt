/*
 * Fetches vault configuration from the gateway over HTTP and turns it into an SdkConfig.
 * fetchConfig sends a GET to the normalized base URL plus the config route with a bearer token. It
 * maps 401 and 403 to InvalidAuthToken and other non-2xx codes to NetworkError, then reads the
 * fields from the JSON, preferring a nested data object. A blank required field becomes
 * InitializationFailed, SDK errors pass through unchanged, and any other failure becomes
 * FetchConfigFailed.
 */
package com.lorverio.sdk.internal.services.network

import com.lorverio.sdk.api.errors.SecureConnectError
import com.lorverio.sdk.internal.constants.APIKeys
import com.lorverio.sdk.internal.constants.Routes
import com.lorverio.sdk.internal.types.SdkConfig
import com.lorverio.sdk.internal.types.SdkEnvironment
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal class SdkConfigServiceImpl(
    private val gatewayUrl: String,
    private val httpClient: OkHttpClient
) : SdkConfigService {

    /**
     * The call runs on the IO dispatcher because execute blocks the thread until the response
     * arrives.
     */
    override suspend fun fetchConfig(authToken: String): SdkConfig = withContext(Dispatchers.IO) {
        try {
            val base = normalizeBaseUrl(gatewayUrl)
            val url = "$base${Routes.SDK_CONFIG_URL}"

            val request = Request.Builder()
                .url(url)
                .get()
                .addHeader(APIKeys.AUTHORIZATION, "Bearer $authToken")
                .build()

            // use closes the response whether the block returns or throws.
            httpClient.newCall(request).execute().use { response ->
                val bodyString = response.body.string()
                if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED ||
                    response.code == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw SecureConnectError.InvalidAuthToken("Invalid auth token, update the valid token by calling updateToken() method and try again.")
                }
                if (!response.isSuccessful) throw SecureConnectError.NetworkError(response.code, bodyString)

                val json = JSONObject(bodyString)
                // For {"data":{"vaultId":"v"}} the inner object is read. For {"vaultId":"v"}, for
                // {"data":null}, or when data is not an object, the top-level object is used.
                val data = if (json.has("data") && !json.isNull("data")) json.optJSONObject("data") ?: json else json

                val config = SdkConfig(
                    vaultId = data.optString(APIKeys.VAULT_ID),
                    environment = parseEnvironment(data),
                    cname = data.optString(APIKeys.CNAME),
                    routeId = data.optString(APIKeys.ROUTE_ID)
                )

                // optString returns blank for a missing key, so each required field is checked in
                // turn and the first one missing stops the fetch.
                if (config.vaultId.isBlank()) throw IllegalArgumentException("Gateway config missing vaultId")
                if (config.cname.isBlank()) throw IllegalArgumentException("Gateway config missing cname")
                if (config.routeId.isBlank()) throw IllegalArgumentException("Gateway config missing routeId")

                config
            }

        } catch (e: IllegalArgumentException) {
            // This also catches the missing-field checks above, turning them into an
            // initialization failure.
            throw SecureConnectError.InitializationFailed(e.message ?: "Invalid arguments in fetch SDK config")
        } catch (e: SecureConnectError) {
            throw e
        } catch (e: Exception) {
            // This catches JSON parse errors and I/O failures, falling back to the exception's
            // text when it has no message.
            throw SecureConnectError.FetchConfigFailed(e.message ?: e.toString())
        }
    }

    private fun parseEnvironment(json: JSONObject): SdkEnvironment {
        // Matching ignores case, so "LIVE" gives LIVE. A value such as "prod", or no value at all,
        // gives SANDBOX.
        return when (json.optString(APIKeys.ENVIRONMENT).lowercase()) {
            APIKeys.SANDBOX_PARAM -> SdkEnvironment.SANDBOX
            APIKeys.LIVE_PARAM -> SdkEnvironment.LIVE
            else -> SdkEnvironment.SANDBOX //default value
        }
    }
    private fun normalizeBaseUrl(url: String): String {
        // Only one trailing slash is removed, so a base ending in "//" keeps one before the route.
        return url.removeSuffix("/")
    }
}
