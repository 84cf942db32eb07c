/*
 * Wraps SdkApi for the calls made once per session, passing the configured init settings and
 * locale where the API takes them. Results are returned as the API gives them, and exceptions
 * propagate to the caller. Only getRestriction inspects the raw response, and only getStrings
 * reshapes its data.
 */
package com.ixrevan.sns.internal.features.data.repository.common

import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.model.common.remote.SdkInitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DataState
import com.ixrevan.sns.internal.features.data.model.common.remote.response.InitialState
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository.DynamicStrings
import retrofit2.HttpException

/**
 * The session-wide calls: opening the session, its settings, texts, agreements and restriction.
 */
class CommonRepository internal constructor(
    private val api: SdkApi,
    private val config: ConfigProvider,
) {
    /**
     * Sends the configured init settings together with the locale.
     */
    suspend fun initSdk(): SdkInitResponse = api.initSdk(config.initConfig, config.locale)

    suspend fun getSettings(): AgreementsSettings = AgreementsSettings(api.getClientIntegrationSettings())

    /**
     * Nested groups of texts are flattened to dotted keys ("group.key").
     */
    suspend fun getStrings(): DynamicStrings = DynamicStrings(flatten("", api.getI18nMessages(config.locale)))

    suspend fun getApplicantState(): DataState = api.getApplicantIdDocsStatus()

    suspend fun getAgreements(): List<Agreement> = api.getAgreements()

    suspend fun getRestriction(): InitialState {
        val response = api.getRestrictionState()
        // A missing body, as with an error status, is raised as HttpException.
        return response.body() ?: throw HttpException(response)
    }

    /**
     * Recurses into nested maps and extends the prefix with each key, so {a: {b: 1}, c: x} gives
     * {a.b: "1", c: "x"}. When two paths produce the same dotted key, the later put wins.
     */
    private fun flatten(prefix: String, values: Map<String, *>): Map<String, String> = buildMap {
        values.forEach { (key, value) ->
            when (value) {
                is Map<*, *> -> putAll(flatten("$prefix$key.", value as Map<String, *>))
                // Null values are left out, so lookups of that key return null rather than the
                // text "null".
                null -> Unit
                else -> put(prefix + key, value.toString())
            }
        }
    }
}
