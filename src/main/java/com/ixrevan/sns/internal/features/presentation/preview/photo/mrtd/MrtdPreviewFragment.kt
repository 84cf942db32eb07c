/*
 * Hosts the chip read for SNSMRTDReadViewModel. Each state sets the title, the progress bar and
 * the status line, and its listening flag turns the NfcRead listener on or off. A tag that NfcRead
 * finds goes back to the view model as TagDiscovered. Cancelling the NFC prompt finishes the
 * screen at once, while Back waits for the exit dialog.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.SnsFragmentMrtdReadBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.presentation.nfc.NfcRead

/**
 * The MRTD screen: reads the chip of the document in "ARGS_MRTD_DOCUMENT" over NFC (asking to turn NFC on
 * while it is off) and shows the read; Back asks before leaving.
 */
internal class MrtdPreviewFragment :
    BaseViewModelFragment<SnsFragmentMrtdReadBinding, SNSMRTDReadViewModel.Content, SNSMRTDReadViewModel>() {

    override val screen = Screen.MrtdScreen

    override val viewModel: SNSMRTDReadViewModel by viewModels { MrtdPreviewViewModelFactory(this, serviceLocator, arguments) }

    /**
     * A found tag is handed on as its chip, and cancelling finishes the screen.
     */
    private val nfcRead = NfcRead(this, onCancel = { viewModel.finish() }) { viewModel.handleIntent(SNSMRTDReadViewModel.TagDiscovered(it)) }

    /**
     * Confirming leaves through finish(). Dismissing does nothing, so the read goes on.
     */
    private val exitDialog = MrtdExitConfirmationDialog(this, { viewModel.finish() }, {})

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentMrtdReadBinding.inflate(inflater, container, false)

    override fun handleState(state: SNSMRTDReadViewModel.Content, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.title.bindText(state.title)
        binding.progress.isVisible = state.progress != null
        binding.progress.progress = state.progress ?: 0
        // The error wins over the percentage. For example, progress 40 with no error shows "40%",
        // and with neither an error nor progress the text is bound to null.
        binding.status.bindText(state.error ?: state.progress?.let { "$it%" })
        nfcRead.setListening(state.listening)
    }

    override fun onFinishCalled(finishReason: FinishReason): Boolean {
        if (finishReason == FinishReason.BACK) {
            exitDialog.showDialog()
            // Back goes through the exit dialog, whose confirm calls finish() itself; every other
            // reason returns true.
            return false
        }
        return true
    }
}
