/*
 * Emits at most one Content per collection: the restriction comes from the passed initial state or
 * is loaded through the use case. A failed load is logged and the flow completes without emitting.
 * The analytics event fires before the emit, with the code, or an empty string when there is none.
 */
package com.ixrevan.sns.internal.features.presentation.restrictions

import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.model.common.remote.response.InitialState
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository
import com.ixrevan.sns.internal.log.LogHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The restrictions screen: the applicant's restriction, from [initialState] or else from the backend,
 * with its text ("sns_restriction_<code>"); links in the text go to [linkCallback].
 */
internal class RestrictionsViewModel(
    private val initialState: InitialState?,
    dataRepository: DynamicRepository,
    commonRepository: CommonRepository,
    settingsRepository: SettingsRepository,
    private val restrictionsUseCase: RestrictionsUseCase,
    private val linkCallback: (String) -> Unit,
    private val analytics: RestrictionsAnalytics,
) : StringProvider(commonRepository, dataRepository) {

    data class Content(val restricted: Boolean, val title: String?, val message: String?) : ViewState.Content()

    override fun observeState(config: ScreenConfig): Flow<ViewState?> = flow {
        val state = initialState ?: restrictionsUseCase().onFailure { LogHolder.e("Restrictions", "Loading the restriction failed", it) }.getOrNull()
            ?: return@flow
        val code = state.restrictionCode.orEmpty()
        analytics.trackRestriction(code)
        /**
         * A restricted applicant gets the code's string, falling back to the raw code when no
         * string is found, so code "x" with no text shows "x". An unrestricted one gets
         * sns_restriction_none, which may be null.
         */
        val message = if (state.restricted) config.strings?.getString("sns_restriction_$code") ?: code else config.strings?.getString("sns_restriction_none")
        emit(Content(state.restricted, config.strings?.getString("sns_restriction_title"), message))
    }

    fun onLinkClicked(link: String) = linkCallback(link)
}
