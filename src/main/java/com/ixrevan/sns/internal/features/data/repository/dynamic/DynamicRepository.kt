package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.SdkInitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DataState
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * What the SDK loads when a session starts, kept and shared by the screens: the session, its
 * texts, its settings and the applicant's document state.
 */
class DynamicRepository internal constructor(
    private val common: CommonRepository,
    scope: CoroutineScope,
) {
    /**
     * All three lookups are the same and give null for a missing key.
     */
    class DynamicStrings(private val strings: Map<String, String>) {
        fun getString(key: String): String? = strings[key]

        operator fun get(key: String): String? = strings[key]

        operator fun invoke(key: String): String? = strings[key]

        /** The country names of the texts ("countries.<code>"), by code. */
        fun countries(): Map<String, String> =
            strings.filterKeys { it.startsWith("countries.") }.mapKeys { it.key.removePrefix("countries.") }
    }

    class Config(
        val init: SdkInitResponse,
        val strings: DynamicStrings,
        val data: AgreementsSettings,
        val applicant: DataState,
    )

    private val keeper = DataKeeper<Unit, Config>(scope, Dispatchers.IO, { _, _ -> fetch() }, "DynamicConfig")

    /**
     * Loads on first use; [force] loads again. Throws when loading fails.
     */
    suspend fun getConfig(force: Boolean = false): Config = keeper.getOrThrow(force)!!

    /**
     * The applicant's state of the loaded config.
     */
    suspend fun load(): DataState = getConfig().applicant

    /**
     * The settings loaded so far, without loading; null before the first load.
     */
    fun getAgreementsSettings(): AgreementsSettings? = keeper.state.value.getOrNull()?.data

    /**
     * initSdk runs first, and the four calls run one after another. Any one failing fails the
     * whole load.
     */
    private suspend fun fetch(): Config {
        val init = common.initSdk()
        return Config(init, common.getStrings(), common.getSettings(), common.getApplicantState())
    }
}
