/*
 * Builds one OkHttp client and one Retrofit instance on config.baseUrl and creates the four API
 * interfaces from them. An interceptor puts the current token on every request. On a 401 the
 * authenticator either repeats the request with a token that another call has already stored, or
 * gets a new token from SNSMobileSDK.tokenExpirationHandler, stores it in config and retries.
 * Replies declared as untyped maps or Any are decoded by PlainJsonConverterFactory; every other
 * type goes to the serialization converter, and both use the same Json settings.
 */
package com.ixrevan.sns.internal.features.data.network

import com.ixrevan.sns.core.SNSLogger
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantApi
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantResourceApi
import com.ixrevan.sns.internal.features.data.repository.common.SdkApi
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.Route
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The SDK's HTTP client: every call carries the access token of [config]; a 401 asks the host's
 * TokenExpirationHandler for a new token and repeats the call with it.
 */
internal class ApiClient(private val config: ConfigProvider) {

    /**
     * Unknown keys in replies are skipped, and null properties are left out of encoded bodies.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * The interceptor reads config.getToken() for each request, so a token stored by
     * TokenRefresher applies to later calls without rebuilding the client.
     */
    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, config.getToken()).build())
        }
        .authenticator(TokenRefresher())
        .build()

    /**
     * Retrofit asks converter factories in the order they were added, so PlainJsonConverterFactory
     * must come first to claim untyped replies before the serialization converter tries them.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(config.baseUrl)
        .client(http)
        .addConverterFactory(PlainJsonConverterFactory(json))
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    /**
     * Each interface is created once and shares the client, the token handling and the converters.
     */
    val sdkApi: SdkApi = retrofit.create(SdkApi::class.java)
    val applicantApi: ApplicantApi = retrofit.create(ApplicantApi::class.java)
    val resourceApi: ApplicantResourceApi = retrofit.create(ApplicantResourceApi::class.java)
    val livenessApi: Liveness3dFaceRepository.LivenessApi = retrofit.create(Liveness3dFaceRepository.LivenessApi::class.java)

    private inner class TokenRefresher : Authenticator {
        // Locking the single refresher makes concurrent 401s renew the token one at a time, so a
        // call that was waiting finds the new token already stored.
        override fun authenticate(route: Route?, response: Response): Request? = synchronized(this) {
            val sent = response.request.header(TOKEN_HEADER)
            // Another call may have renewed the token while this one was on its way.
            if (sent != config.getToken()) return response.request.withToken(config.getToken())
            // This response already followed an earlier retry, so returning null hands the 401 to
            // the caller instead of looping.
            if (response.priorResponse != null) return null
            SNSLogger.log(TAG, "Access token expired, asking the host for a new one")
            // With no handler, or a null token from it, returning null lets the 401 reach the
            // caller.
            val token = SNSMobileSDK.tokenExpirationHandler?.onTokenExpired() ?: return null
            // The token is stored before the retry, so the interceptor and later checks use it.
            config.setToken(token)
            response.request.withToken(token)
        }

        // header() replaces an existing token header instead of adding a second one.
        private fun Request.withToken(token: String) = newBuilder().header(TOKEN_HEADER, token).build()
    }

    private companion object {
        const val TOKEN_HEADER = "X-Access-Token"
        const val TAG = "ApiClient"
    }
}

/**
 * Decodes the replies declared as `Map<String, Any>` or `Any?` into plain maps, lists, strings,
 * numbers and booleans, which the serialization converter cannot.
 */
private class PlainJsonConverterFactory(private val json: Json) : Converter.Factory() {
    /**
     * Returning null for a type it doesn't handle makes Retrofit try the next factory.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // A type is untyped when it is exactly Any, or a Map whose value type is Any or a wildcard
        // bounded only by Any; Map<String, String> goes to the serialization converter.
        val untyped = type == Any::class.java ||
            (type is ParameterizedType && getRawType(type) == Map::class.java && type.actualTypeArguments[1].isAny())
        if (!untyped) return null
        // A blank body is parsed as JSON null, so an empty reply decodes to null; use closes the
        // body afterwards.
        return Converter<ResponseBody, Any?> { body -> body.use { plain(json.parseToJsonElement(it.string().ifBlank { "null" })) } }
    }

    private fun Type.isAny(): Boolean = this == Any::class.java || (this is WildcardType && upperBounds.all { it == Any::class.java })

    /**
     * Objects and arrays are converted recursively. Strings keep their text, so "42" stays a
     * String; other primitives try Boolean, then Long, then Double, so 42 becomes Long 42 and 4.5
     * becomes Double 4.5.
     */
    private fun plain(element: JsonElement): Any? = when (element) {
        JsonNull -> null
        is JsonObject -> element.mapValues { plain(it.value) }
        is JsonArray -> element.map { plain(it) }
        is JsonPrimitive -> if (element.isString) element.content else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull
    }
}
