/*
 * Hosts the eID scan. It builds EidMainViewModel from the MRTD document in the arguments, binds
 * the hint and result texts, and switches NFC listening from the state. NfcRead reports a found
 * card as a CardFound intent, and a cancel finishes the view model. Content.listening is true only
 * while the scan state is Ready, so the reader listens between reads and not during one.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.SnsFragmentEidBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.BundleUtils
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.presentation.nfc.NfcRead
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocumentInfo
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.ReadMrtdUseCase
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main.EidMainViewModel

/**
 * The eID scan screen: reads the card in "ARGS_MRTD_DOCUMENT" over NFC, with the scan's hint and the last
 * scan's result.
 */
internal class EidFragment : BaseViewModelFragment<SnsFragmentEidBinding, EidMainViewModel.Content, EidMainViewModel>() {

    override val screen = Screen.Other

    override val viewModel: EidMainViewModel by viewModels {
        val container = serviceLocator
        // The document must be in the arguments under "ARGS_MRTD_DOCUMENT"; the !! throws when the
        // view model is first requested without it.
        val document = BundleUtils.getTypedValue(requireArguments(), "ARGS_MRTD_DOCUMENT", MrtdDocumentInfo::class.java, null)!!
        // The set type and doc type become the scan's initial data, which the view model copies
        // and hands to its restarts.
        val session = mapOf("idDocSetType" to document.idDocSetType(), "idDocType" to document.idDocType())
        viewModelFactory {
            initializer {
                EidMainViewModel(
                    DocumentType(document.idDocSetType()),
                    ReadMrtdUseCase(container.documentUploadRepository, container.commonRepository, document),
                    session, arrayOf("DG1", "DG2"), container.commonRepository, container.dynamicRepository,
                )
            }
        }
    }

    /**
     * The callbacks read viewModel only when they run, so building NfcRead here doesn't create the
     * view model.
     */
    private val nfcRead = NfcRead(this, onCancel = { viewModel.finish() }) { viewModel.handleIntent(EidMainViewModel.CardFound(it)) }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentEidBinding.inflate(inflater, container, false)

    override fun handleState(state: EidMainViewModel.Content, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.hint.bindText(state.hint)
        binding.result.bindText(state.result)
        // Called on every state, so listening follows the scan state after each read attempt.
        nfcRead.setListening(state.listening)
    }
}
