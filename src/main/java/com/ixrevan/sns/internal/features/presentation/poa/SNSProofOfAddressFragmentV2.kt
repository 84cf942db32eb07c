/*
 * Renders the proof-of-address view model's upload state and turns taps into view-model events.
 * The view model is built lazily from the document set type that newInstance puts in the
 * arguments. Each DocUploadViewState rebinds every text, rebuilds the adapter's list of at most
 * two document slots and rewires both buttons. Events come back the other way: an uploaded
 * document finishes the screen with its type, and a show-more-examples event opens a dialog built
 * from plain views. Removing a slot goes through onDocumentRemoved, which forwards the slot index
 * to the view model.
 */
package com.ixrevan.sns.internal.features.presentation.poa

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.databinding.SnsFragmentProofOfAddressBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.presentation.common.BaseDocumentPhotoFragment
import com.ixrevan.sns.internal.features.presentation.common.DocumentPhotoViewModel
import com.ixrevan.sns.internal.features.presentation.poa.SNSProofOfAddressViewModelV2.ShowMoreExamplesEvent
import com.ixrevan.sns.internal.features.presentation.poa.SNSProofOfAddressViewModelV2.ViewState.DocUploadViewState
import com.ixrevan.sns.internal.features.presentation.utils.DocumentListAdapter

/**
 * The proof-of-address upload screen: one or two document slots, each filled from the gallery or the
 * camera, and a button that uploads them.
 */
internal class SNSProofOfAddressFragmentV2 :
    BaseDocumentPhotoFragment<SnsFragmentProofOfAddressBinding, SNSProofOfAddressViewModelV2.ViewState, SNSProofOfAddressViewModelV2>() {

    override val screen = Screen.PreviewScreen

    override val bottomSheet: SNSCommonBottomSheetView? = null

    /**
     * Read from the arguments on every access. A fragment made without newInstance has no
     * arguments, so requireArguments throws; a missing key gives an empty string.
     */
    override val idDocSetType: String
        get() = requireArguments().getString(ARG_DOCUMENT_TYPE).orEmpty()

    /**
     * The fragment is the saved-state owner handed to the factory, and its arguments become the
     * factory's default args.
     */
    override val viewModel: SNSProofOfAddressViewModelV2 by viewModels {
        SNSProofOfAddressViewModelFactory(Document(DocumentType(idDocSetType)), this, serviceLocator, arguments)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SnsFragmentProofOfAddressBinding.inflate(inflater, container, false).apply {
            documents.layoutManager = LinearLayoutManager(inflater.context)
            // documentsAdapter comes from the base class and is shared with handleState, which
            // fills it through submitList.
            documents.adapter = documentsAdapter
        }

    override fun handleState(state: SNSProofOfAddressViewModelV2.ViewState, savedInstanceState: Bundle?) {
        // Returns without touching the views when they are gone or the state is another ViewState
        // kind, so the previous bindings stay on screen.
        val binding = binding ?: return
        if (state !is DocUploadViewState) return
        binding.title.bindText(state.title)
        binding.subtitle.bindText(state.subtitle)
        binding.exampleTitle.bindText(state.exampleTitle)
        // The example lines are joined with newlines into a SpannableStringBuilder, so spans in
        // each line are kept; a null list binds null.
        binding.exampleText.bindText(state.exampleText?.joinTo(SpannableStringBuilder(), "\n"))
        binding.examplesButton.bindText(state.examplesButtonTitle)
        binding.examplesButton.isEnabled = state.examplesButtonEnabled
        // The listener is set again on every state, so a tap dispatches the latest state's action;
        // a null action makes the tap do nothing.
        binding.examplesButton.setOnClick { state.exampleButtonAction?.let(viewModel::dispatch) }
        // Builds one slot row, or null when the slot's FileState is null. The row text prefers the
        // document's error, then its file name, then addText. For example, a document with file
        // bill.pdf and no error shows bill.pdf, while an empty slot shows addText.
        fun item(viewId: Int, file: DocUploadViewState.FileState?, addText: CharSequence?, label: CharSequence?) = file?.let {
            DocumentListAdapter.Item(viewId, it.doc, it.doc?.let { doc -> doc.error ?: doc.file?.name } ?: addText, it.isClickable, label)
        }
        // listOfNotNull drops absent slots, so a state with only file1 shows a single row.
        documentsAdapter.submitList(
            listOfNotNull(
                item(R.id.sns_poa_file1, state.file1, state.addFile, state.documentLabel),
                item(R.id.sns_poa_file2, state.file2, state.optionalAddFile, state.optionalDocumentLabel),
            ).toMutableList(),
        )
        binding.fileFormats.bindText(state.fileFormats)
        binding.continueButton.bindText(state.primaryButtonTitle)
        binding.continueButton.isEnabled = state.primaryButtonEnabled
        // The upload itself belongs to the base view model, which handles UploadDocumentsEvent.
        binding.continueButton.setOnClick { viewModel.dispatch(DocumentPhotoViewModel.UploadDocumentsEvent) }
    }

    /** Once the documents are uploaded the step is done: the screen finishes with its document set type. */
    override fun handleEvent(event: BasePresenter.ViewEvent) = when (event) {
        is SNSProofOfAddressViewModelV2.DocumentUploaded -> super.handleEvent(BasePresenter.Finish(event.document.type))
        is ShowMoreExamplesEvent -> showExamples(event)
        else -> super.handleEvent(event)
    }

    /** The documents the step accepts and those it doesn't, each list under its title and icon, closed by its button. */
    private fun showExamples(event: ShowMoreExamplesEvent) {
        val context = requireContext()
        val lists = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Adds a title row with the icon at its start. Then each item gets one row holding its
        // non-null, non-blank parts (title, valid month, text), one per line. A null item list
        // adds only the title.
        fun section(title: CharSequence?, icon: String?, items: List<ShowMoreExamplesEvent.Item>?) {
            lists.addView(TextView(context).apply {
                bindText(title)
                setCompoundDrawablesRelativeWithIntrinsicBounds(icon?.let(context::iconDrawable), null, null, null)
            })
            items?.forEach { item ->
                lists.addView(TextView(context).apply { bindText(listOfNotNull(item.title, item.validMonth, item.text).filter { it.isNotBlank() }.joinToString("\n")) })
            }
        }
        section(event.weAcceptTitle, event.weAcceptIcon, event.weAcceptItems)
        section(event.weDontAcceptTitle, event.weDontAcceptIcon, event.weDontAcceptItems)
        // The sections sit in a ScrollView so long lists can scroll inside the dialog; the
        // positive button has no listener of its own.
        SNSAlertDialogBuilder(context).setView(ScrollView(context).apply { addView(lists) }).setPositiveButton(event.closeButton, null).show()
    }

    /**
     * The index is the slot position the adapter reports, passed unchanged to RemoveDoc.
     */
    override fun onDocumentRemoved(index: Int) {
        viewModel.dispatch(SNSProofOfAddressViewModelV2.RemoveDoc(index))
    }

    companion object {
        private const val ARG_DOCUMENT_TYPE = "document_type"

        /**
         * This is the only place the set type is put into the arguments that idDocSetType reads.
         */
        fun newInstance(documentType: String) = SNSProofOfAddressFragmentV2().apply {
            arguments = bundleOf(ARG_DOCUMENT_TYPE to documentType)
        }
    }
}
