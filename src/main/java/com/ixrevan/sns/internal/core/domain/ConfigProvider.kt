package com.ixrevan.sns.internal.core.domain

import com.ixrevan.sns.core.data.model.SNSInitConfig

/**
 * The session settings the host app starts the SDK with: the backend's base URL, the applicant's
 * access token (renewed on expiry), the language and the init config.
 */
class ConfigProvider(
    val baseUrl: String,
    token: String,
    val locale: String = "en",
    val initConfig: SNSInitConfig = SNSInitConfig(),
) {
    /**
     * Volatile, so a token renewed on one thread is seen by the next read on any other.
     */
    @Volatile
    private var token: String = token

    fun getToken(): String = token

    fun setToken(token: String) {
        this.token = token
    }
}
