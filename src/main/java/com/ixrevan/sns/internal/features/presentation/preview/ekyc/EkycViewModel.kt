package com.ixrevan.sns.internal.features.presentation.preview.ekyc

import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.logTag
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The E-KYC screen: the countries of the session's texts that the settings offer E-KYC sources for; a
 * pick finishes the screen with the country's code.
 */
internal class EkycViewModel(
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val sourcesResolver: SourcesResolver,
) : StringProvider(commonRepository, dynamicRepository) {

    /** [countries] by code, or [error] when E-KYC can't start. */
    data class Content(val title: String?, val countries: Map<String, String>, val error: String?) : ViewState.Content()

    class CountryPicked(val code: String) : ViewIntent

    override fun observeState(config: ScreenConfig): Flow<ViewState?> {
        // A failure to resolve sources is logged and then turned into an empty list with an error
        // message.
        val sources = sourcesResolver.resolveSources(config.strings?.countries(), config.agreementsSettings)
            .onFailure { LogHolder.e(EkycLog.logTag(), it.message.orEmpty(), it) }
        // A single emission, so the content never changes after the screen's config is read.
        return flowOf(Content(config.strings?.getString("sns_ekyc_country_title"), sources.getOrDefault(emptyMap()), sources.exceptionOrNull()?.message))
    }

    override fun handleIntent(intent: ViewIntent) {
        // Any other intent is ignored.
        if (intent is CountryPicked) finish(intent.code)
    }
}
