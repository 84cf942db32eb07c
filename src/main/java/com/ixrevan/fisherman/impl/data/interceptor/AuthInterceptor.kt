package com.ixrevan.fisherman.impl.data.interceptor

import com.ixrevan.fisherman.FishermanTokenExpirationHandler
import com.ixrevan.fisherman.impl.log.FishermanLogger
import java.net.HttpURLConnection
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * An [Interceptor] that adds authentication-related headers.
 */
internal class AuthInterceptor(
    @Volatile private var token: String,
    private val tokenHandler: FishermanTokenExpirationHandler
) : Interceptor {

    private val tokenMutex: Mutex = Mutex()
    private val logger = FishermanLogger("Authentication")

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Execute the original request with the current token.
        val requestWithAuthToken = attachToken(originalRequest, token)
        val response = chain.proceed(requestWithAuthToken)

        // 401 => the token is probably expired so synchronously try to refresh it up to 3 times, then retry the
        // request once with the refreshed token; otherwise return the original response
        val unauthorizedOnLastToken = response.code == HttpURLConnection.HTTP_UNAUTHORIZED
        // Only one retry is made. If the retried request also gets 401, that response is returned
        // as is. The retry reads the field, which a successful refresh has just updated.
        return if (unauthorizedOnLastToken && fetchTokenBlocking(token) != null) {
            // The first response must be closed before proceeding on the chain again, or its
            // connection stays held.
            response.close()

            val requestWithNewToken = attachToken(originalRequest, token)
            chain.proceed(requestWithNewToken)
        } else {
            response
        }
    }

    /**
     * Synchronously tries to fetch a new token, making up to 3 attempts in case of failures
     */
    private fun fetchTokenBlocking(oldToken: String): String? {
        // runBlocking blocks the OkHttp call thread until the refresh attempts finish.
        return runBlocking {
            // Up to three attempts with no delay between them. The first non-null token ends the
            // loop.
            repeat(3) {
                val newToken = refreshToken(oldToken)
                if (newToken != null) {
                    return@runBlocking newToken
                }
            }
            return@runBlocking null
        }
    }

    /**
     * Refresh the Fisherman token if needed.
     *
     * @param oldToken the token that was attempted in the failed request.
     * @return the new token.
     */
    private suspend fun refreshToken(oldToken: String): String? {
        // Concurrent 401s are handled one at a time. A request that waited here sees a token
        // already replaced by another request and reuses it instead of calling the handler again.
        tokenMutex.withLock {
            // possible concurrency issue where the other request has already retrieved a new token
            if (oldToken != token) {
                return token
            }

            // A throwing handler is logged and counted as a failed attempt, the same as returning
            // null.
            val newToken = try {
                tokenHandler.getNewToken()
            } catch (e: Exception) {
                logger.error("Failed to refresh FishermanSDK token", e)
                null
            }

            // On failure the current token is kept.
            if (newToken != null) {
                token = newToken
            }

            return newToken
        }
    }

    private fun attachToken(request: Request, token: String): Request {
        return request.newBuilder()
            .header("X-Access-Token", token)
            .build()
    }

}
