/*
 * Renders RestrictionsViewModel.Content into the restrictions layout: the title as is, the message
 * parsed as HTML, and the message's links routed back to the view model. The view model is built
 * lazily from the fragment's arguments and its host activity.
 */
package com.ixrevan.sns.internal.features.presentation.restrictions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseBindingFragment
import com.ixrevan.sns.databinding.SnsFragmentRestrictionsBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.AgreementListener
import com.ixrevan.sns.internal.core.common.TextLinkBinder
import com.ixrevan.sns.internal.core.common.bindText

/**
 * Shows the applicant's restriction; its code ("restriction_code") tags the screen's analytics.
 */
internal class RestrictionsFragment : BaseBindingFragment<SnsFragmentRestrictionsBinding, RestrictionsViewModel.Content, RestrictionsViewModel>() {

    override val screen = Screen.RestrictionsScreen

    private val restrictionsViewModel: RestrictionsViewModel by viewModels {
        // The host activity is cast without a check, so a host that is not an AgreementListener
        // throws ClassCastException when the view model is first created; a missing code becomes
        // an empty string.
        RestrictionsViewModelFactory(this, serviceLocator, arguments, requireActivity() as AgreementListener, arguments?.getString("restriction_code").orEmpty())
    }

    override fun getViewModel() = restrictionsViewModel

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentRestrictionsBinding.inflate(inflater, container, false)

    override fun render(state: RestrictionsViewModel.Content, savedInstanceState: Bundle?) {
        // With no view binding, the state is dropped.
        val binding = binding ?: return
        binding.title.bindText(state.title)
        // A null message stays null; otherwise it is parsed in compact HTML mode.
        binding.message.bindText(state.message?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) })
        TextLinkBinder.bindLinks(binding.message, restrictionsViewModel::onLinkClicked)
    }
}
