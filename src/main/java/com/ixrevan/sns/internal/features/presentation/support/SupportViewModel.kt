/*
 * Builds the support content once per observeState call and returns it as a flow of one value.
 * Support items are read from an untyped settings map, so entries that are not maps, or that have
 * no value, are dropped.
 */
package com.ixrevan.sns.internal.features.presentation.support

import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository
import com.ixrevan.sns.internal.features.data.repository.support.SupportRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The support screen: the contacts that the session's settings list ("supportItems": type, value),
 * each with its text ("sns_support_<type>_title") and the address it opens.
 */
internal class SupportViewModel(
    dataRepository: DynamicRepository,
    private val supportRepository: SupportRepository,
    commonRepository: CommonRepository,
    private val settingsRepository: SettingsRepository,
) : StringProvider(commonRepository, dataRepository) {

    data class Contact(val title: String?, val value: String, val uri: String)

    data class Content(val title: String?, val subtitle: String?, val contacts: List<Contact>) : ViewState.Content()

    override fun observeState(config: ScreenConfig): Flow<ViewState?> {
        /**
         * A missing or non-list supportItems gives an empty contact list.
         */
        val contacts = (config.agreementsSettings?.values?.get("supportItems") as? List<*>).orEmpty().mapNotNull { item ->
            val type = (item as? Map<*, *>)?.get("type")?.toString()
            val value = (item as? Map<*, *>)?.get("value")?.toString() ?: return@mapNotNull null
            // For example, type phone with value 123 becomes tel:123; an unknown or missing type
            // uses the value unchanged.
            val uri = when (type) {
                "email" -> "mailto:$value"
                "phone" -> "tel:$value"
                else -> value
            }
            // With no string found, the type itself is the title; a missing type makes the key
            // sns_support_null_title and the fallback title null.
            Contact(config.strings?.getString("sns_support_${type}_title") ?: type, value, uri)
        }
        return flowOf(Content(config.strings?.getString("sns_support_title"), config.strings?.getString("sns_support_subtitle"), contacts))
    }
}
