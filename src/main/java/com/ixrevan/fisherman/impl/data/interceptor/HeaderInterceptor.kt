package com.ixrevan.fisherman.impl.data.interceptor

import com.ixrevan.fisherman.impl.utils.DeviceUtils
import com.ixrevan.fisherman.impl.utils.FishermanSessionInfo
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that extends the request by adding client specific headers.
 *
 * This class is responsible for managing HTTP headers that need to be
 * included in every request made using the OkHttpClient instance. It adds
 * the following headers to the request:
 *
 * * "X-Client-Id"
 * * "X-Mob-Fisherman-Ver"
 * * "X-Mob-Fisherman-Build"
 * * "X-Mob-App"
 * * "X-Mob-App-Ver"
 * * "X-Mob-OS"
 * * "X-Mob-Dev"
 */
internal class HeaderInterceptor(private val appInfo: FishermanSessionInfo) : Interceptor {

    /**
     * Read once when the interceptor is built, so every request sends the same device and app
     * version values.
     */
    private val deviceName = DeviceUtils.getDeviceName()
    private val appVersion = appInfo.parentAppVersion

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // just copy the original request, and add our mandatory headers
        request = request.newBuilder()
            .header("X-Client-Id", "fisherman")
            .header("X-Mob-Fisherman-Ver", appInfo.fishermanVersion)
            .header("X-Mob-Fisherman-Build", appInfo.fishermanBuild)
            .header("X-Mob-App", appInfo.parentAppId)
            .header("X-Mob-App-Ver", appVersion)
            .header("X-Mob-OS", "Android")
            .header("X-Mob-Dev", deviceName)
            .build()

        return chain.proceed(request)
    }
}
