/*
 * Renders SupportViewModel.Content: the title and subtitle, then one plain TextView per contact,
 * built in code. The contacts container is emptied on each render, so a new state replaces the
 * list instead of adding to it.
 */
package com.ixrevan.sns.internal.features.presentation.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseBindingFragment
import com.ixrevan.sns.databinding.SnsFragmentSupportBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick

/**
 * Lists the support contacts; a tap opens the contact's address.
 */
internal class SupportFragment : BaseBindingFragment<SnsFragmentSupportBinding, SupportViewModel.Content, SupportViewModel>() {

    override val screen = Screen.SupportScreen

    private val supportViewModel: SupportViewModel by viewModels { SupportViewModelFactory(serviceLocator) }

    override fun getViewModel() = supportViewModel

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentSupportBinding.inflate(inflater, container, false)

    override fun render(state: SupportViewModel.Content, savedInstanceState: Bundle?) {
        // Returns without drawing when the view is gone.
        val binding = binding ?: return
        binding.title.bindText(state.title)
        binding.subtitle.bindText(state.subtitle)
        binding.contacts.removeAllViews()
        state.contacts.forEach { contact ->
            binding.contacts.addView(TextView(requireContext()).apply {
                text = "${contact.title}\n${contact.value}"
                // A tap fires an ACTION_VIEW intent with the contact's uri; if no app can handle
                // it, startActivity throws ActivityNotFoundException.
                setOnClick { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(contact.uri))) }
            })
        }
    }
}
