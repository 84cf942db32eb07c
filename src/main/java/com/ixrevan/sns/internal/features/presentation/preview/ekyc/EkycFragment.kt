/*
 * Shows EkycViewModel.Content: a title, an error message and one text row per country. Tapping a
 * row sends CountryPicked with that country's code, and the view model finishes with it. The view
 * model comes from a viewModelFactory initializer that takes its repositories from serviceLocator
 * and a new SourcesResolver.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.SnsFragmentEkycBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick

/**
 * The E-KYC screen: lists the countries E-KYC is offered for; a tap picks one.
 */
internal class EkycFragment : BaseViewModelFragment<SnsFragmentEkycBinding, EkycViewModel.Content, EkycViewModel>() {

    override val screen = Screen.Other

    override val viewModel: EkycViewModel by viewModels {
        // serviceLocator is read once, when the view model is first requested.
        val container = serviceLocator
        viewModelFactory { initializer { EkycViewModel(container.commonRepository, container.dynamicRepository, SourcesResolver()) } }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentEkycBinding.inflate(inflater, container, false)

    override fun handleState(state: EkycViewModel.Content, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.title.bindText(state.title)
        binding.message.bindText(state.error)
        // Old rows are removed before new ones are added, so repeated states don't duplicate
        // countries; rows follow the map's iteration order.
        binding.countries.removeAllViews()
        state.countries.forEach { (code, name) ->
            binding.countries.addView(TextView(requireContext()).apply {
                text = name
                // The map key (the code) is sent, not the displayed name.
                setOnClick { viewModel.handleIntent(EkycViewModel.CountryPicked(code)) }
            })
        }
    }
}
