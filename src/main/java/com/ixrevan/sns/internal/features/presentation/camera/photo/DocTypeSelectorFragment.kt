/*
 * Renders the view model's Content as a title, a country row that opens a single-choice country
 * picker, and one text view per document type. Taps never change the view directly: a picked
 * country or type goes to the view model as an intent, and handleState redraws the screen from
 * each Content it is given. The view model's factory gets the set name and the fragment's
 * arguments.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.SnsFragmentDocTypeSelectorBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPicker
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerDialog

/**
 * The document-type selector: the country (a tap opens the country picker) and the document types of
 * the set [ARG_DOCUMENT_TYPE] that it allows; a tap on a type finishes with the choice.
 */
internal class DocTypeSelectorFragment :
    BaseViewModelFragment<SnsFragmentDocTypeSelectorBinding, DocTypeSelectorViewModel.Content, DocTypeSelectorViewModel>() {

    override val screen = Screen.DocTypeSelectorScreen

    /**
     * A missing argument gives an empty set name rather than a crash.
     */
    override val idDocSetType: String get() = requireArguments().getString(ARG_DOCUMENT_TYPE).orEmpty()

    override val viewModel: DocTypeSelectorViewModel by viewModels {
        DocTypeSelectorViewModelFactory(this, idDocSetType, serviceLocator, arguments)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SnsFragmentDocTypeSelectorBinding.inflate(inflater, container, false)

    override fun handleState(state: DocTypeSelectorViewModel.Content, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.title.bindText(state.header.first)
        // Shows the chosen country's name when there is one, otherwise the header's second text.
        binding.country.text = state.header.country?.name ?: state.header.second
        binding.country.setOnClick { pickCountry(state.countries) }
        // Each state rebuilds the type list from scratch, so old rows and their click handlers
        // don't pile up.
        binding.types.removeAllViews()
        state.types.orEmpty().forEach { (type, text) ->
            binding.types.addView(TextView(requireContext()).apply {
                this.text = text
                // Only the type key is sent; the shown text stays here.
                setOnClick { viewModel.handleIntent(DocTypeSelectorViewModel.TypePicked(type)) }
            })
        }
    }

    private fun pickCountry(countries: List<CountryItem>) {
        CountryPickerDialog.createSingle(countries, listener = object : CountryPicker.SingleListener {
            override fun onItemSelected(item: CountryItem) = viewModel.handleIntent(DocTypeSelectorViewModel.CountryPicked(item))
            // Dismissing the picker keeps the current country.
            override fun onDismiss() = Unit
        }).show(childFragmentManager, PICKER_TAG)
    }

    companion object {
        const val ARG_DOCUMENT_TYPE = "arg_document_type"
        const val EXTRA_PREFILL_COUNTRY = "extra_prefill_country"
        private const val PICKER_TAG = "CountryPickerDialog"
    }
}
