package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.core.common.HtmlFormatter
import com.ixrevan.sns.internal.features.data.model.common.AgreementConfigHelper
import com.ixrevan.sns.internal.features.data.model.common.AgreementOptions
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.ff.FeatureFlags

internal class AgreementTextFormatter(private val repositoryExtensions: ExtensionsRepository) {

    fun getAgreeAndContinueLabel(settings: AgreementsSettings?): String? = settings?.let {
        AgreementConfigHelper.getString(it, "agreements.reusableAgreeAndContinueLabel")
    }

    sealed class AgreementAction {
        data class ShowContent(val html: String) : AgreementAction()
        data class OpenUrl(val url: String) : AgreementAction()
    }

    data class SelectorFooter(
        val text: CharSequence,
        val hasCustomNotes: Boolean,
    )

    // "agreement-content://<index>" links point to the agreement at that index in the list.
    fun parseAction(url: String, agreements: List<Agreement>?): AgreementAction {
        if (!url.startsWith("agreement-content://")) {
            return AgreementAction.OpenUrl(url)
        }
        val index = url
            .removePrefix("agreement-content://")
            .toIntOrNull()
            ?: return AgreementAction.OpenUrl(url)
        val content = agreements?.getOrNull(index)?.content
            ?: return AgreementAction.OpenUrl(url)
        /**
         * Inline html takes priority, so content with both html and url yields ShowContent.
         */
        return when {
            !content.html.isNullOrEmpty() -> AgreementAction.ShowContent(content.html!!)
            !content.url.isNullOrEmpty() -> AgreementAction.OpenUrl(content.url!!)
            else -> AgreementAction.OpenUrl(url)
        }
    }

    fun buildFooter(
        settings: AgreementsSettings?,
        agreements: List<Agreement>?,
        selectedIndex: Int?,
    ): SelectorFooter {
        // Only the selected agreement gives main text, and a null or out-of-range index leaves it
        // empty.
        val mainText = selectedIndex?.let { index ->
            agreements?.getOrNull(index)?.let {
                buildAgreementText(settings, it, index)
            }
        }.orEmpty()

        // Custom notes come from every agreement with a custom key, whatever is selected. A blank
        // join becomes null, so no separator is added and hasCustomNotes is false.
        val customNotes = agreements?.mapIndexedNotNull { index, agreement ->
            if (hasCustomPrivacyKey(agreement)) {
                buildLinkedText(settings, agreement, index)
            } else {
                null
            }
        }?.joinToString("\n\n")
            ?.takeIf { it.isNotBlank() }

        val footer = buildString {
            append(mainText)
            if (customNotes != null) {
                append("\n\n")
                append(customNotes)
            }
        }
        return SelectorFooter(
            text = HtmlFormatter.fromHtml(repositoryExtensions.normalize(footer)),
            hasCustomNotes = customNotes != null,
        )
    }

    fun buildModalText(
        settings: AgreementsSettings?,
        agreements: List<Agreement>,
    ): CharSequence {
        // Each entry is prefixed "- " and separated by a blank line. Agreements whose text cannot
        // be resolved are dropped by mapIndexedNotNull.
        val text = agreements.mapIndexedNotNull { index, agreement ->
            if (!hasCustomPrivacyKey(agreement)) {
                buildAgreementText(settings, agreement, index)
            } else {
                buildLinkedText(settings, agreement, index)
                    ?.let { HtmlFormatter.fromHtml(it) }
            }
        }.joinToString("\n\n") {
            "- $it"
        }

        val subTitle = settings?.let {
            AgreementConfigHelper.getString(it, "agreements.modalSubTitle")
        }
        // The subtitle, or an empty string when settings are null, sits on the line above the
        // list.
        val fullText = "${subTitle.orEmpty()}\n$text"
        return HtmlFormatter.fromHtml(repositoryExtensions.normalize(fullText))
    }

    companion object {

        private val customPrivacyKeys = listOf("customPrivacyNote", "customPrivacyLink")

        internal fun getCustomPrivacyKeys(): List<String> = customPrivacyKeys

        internal fun hasCustomPrivacyKey(agreement: Agreement): Boolean {
            // An agreement with null content or null keys counts as having no custom key.
            return agreement.content?.keys?.any { it in customPrivacyKeys } ?: false
        }

        internal fun shouldShowSelector(
            settings: AgreementsSettings?,
            agreementOptions: AgreementOptions,
            agreements: List<Agreement>?,
        ): Boolean {
            // A hidden selector always wins. Otherwise, with no required link, three agreements of
            // which one has a custom key leave 2 candidates, so the selector shows.
            if (AgreementConfigHelper.isSelectorHidden(settings) == true) return false
            if (!isLinkRequired(agreementOptions)) {
                val availableAgreements = agreements
                    ?.filterNot { hasCustomPrivacyKey(it) }
                    ?: emptyList()
                return availableAgreements.size > 1
            }
            return false
        }

        internal fun isLinkRequired(agreementOptions: AgreementOptions): Boolean {
            // The skipDecisionPage flag forces a required link even when agreementOptions.link is
            // null.
            return agreementOptions.link != null || FeatureFlags.AppFeatureFlags.current().skipDecisionPage
        }
    }

    private fun buildLinkedText(
        settings: AgreementsSettings?,
        agreement: Agreement,
        index: Int,
    ): String? {
        // Null settings or an unresolved key give null, which drops the entry. Otherwise {link}
        // points at this agreement's index.
        val text = settings?.let {
            AgreementConfigHelper.resolve(it, agreement.key)
        } ?: return null
        return text.replace("{link}", "agreement-content://$index")
    }

    private fun buildAgreementText(
        settings: AgreementsSettings?,
        agreement: Agreement,
        index: Int,
    ): String? {
        val content = agreement.content
        // Falls back to the generic privacy policy string when the agreement key has no text, and
        // gives null only if both are missing.
        val agreementText = settings?.let {
            AgreementConfigHelper.getString(it, agreement.key)
        } ?: settings?.let {
            AgreementConfigHelper.getString(it, "agreements.privacyPolicy")
        } ?: return null

        val titleText = if (agreement.region?.code == "USA") {
            settings?.let { AgreementConfigHelper.getString(it, "agreements.buttonLabelUSA") }
        } else {
            settings?.let { AgreementConfigHelper.getString(it, "agreements.buttonLabel") }
        }.orEmpty()

        // Only the first content key is checked. If it contains customPrivacyLink, the title links
        // straight to content.url, and an empty url leaves the title unlinked.
        val privacyUrl = if (
            content?.keys?.firstOrNull()?.contains("customPrivacyLink") == true
        ) {
            content.url.orEmpty()
        } else {
            "agreement-content://$index"
        }

        val privacyLabel = settings?.let { AgreementConfigHelper.getString(it, "agreements.privacyPolicyPrivacyLabel") }.orEmpty()

        val privacyLinkUrl = content?.privacyLink

        val titleLink = if (privacyUrl.isNotEmpty()) {
            "<a href=\"$privacyUrl\">$titleText</a>"
        } else { titleText }

        // The privacy label is wrapped in a link only when content carries a non-empty
        // privacyLink.
        val linkText = if (!privacyLinkUrl.isNullOrEmpty()) {
            "<a href=\"$privacyLinkUrl\">$privacyLabel</a>"
        } else { privacyLabel }

        return agreementText
            .replace("{link}", titleLink)
            .replace("{privacyLink}", linkText)
    }
}
