/*
 * Enables NFC reader mode while the host fragment is listening and NFC is on, and passes each
 * IsoDep tag to tagHandler. The listening flag lives in the fragment arguments, and adapterEnabled
 * follows state changes reported by an NfcDialog. Both paths end in updateReaderMode, which picks
 * the adapter that should be active, and applyAdapter then moves reader mode from the old adapter
 * to the new one. On view destruction the adapter is cleared, which stops reader mode.
 */
package com.ixrevan.sns.internal.core.presentation.nfc

import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.Bundle
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.core.presentation.common.LifecycleComponent

internal class NfcRead(
    fragment: BaseFragment,
    onCancel: () -> Unit,
    private val tagHandler: (IsoDep) -> Unit,
) : LifecycleComponent(fragment) {

    override val componentName: String
        get() = "NfcRead"

    private var adapter: NfcAdapter? = null
    /**
     * This stays false until the dialog reports NFC as on, so reader mode cannot start before
     * then.
     */
    private var adapterEnabled = false

    private val readerFlags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B
    private val readerOptions = Bundle().apply {
        // The reader checks every 250 ms whether the tag is still in range.
        putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)
    }
    private val dialog: NfcDialog = NfcDialog(
        this,
        onStateChanged = ListeningHandler(),
        onCancel = onCancel,
    )

    override fun onViewCreated() {
        updateReaderMode()
    }

    override fun onViewDestroyed() {
        applyAdapter(newAdapter = null)
    }

    fun updateReaderMode() {
        val enabled = isListening()

        var newAdapter: NfcAdapter?
        when {
            // When listening with NFC on, the default adapter is used, and applyAdapter ignores it
            // if it is already active.
            enabled && adapterEnabled -> {
                newAdapter = NfcAdapter.getDefaultAdapter(context)
            }
            // When listening with NFC off, the user is prompted and reader mode stays off until
            // the dialog reports a change.
            enabled && !adapterEnabled -> {
                dialog.showDialog()
                newAdapter = null
            }
            else -> { newAdapter = null }
        }

        applyAdapter(newAdapter)
    }

    fun applyAdapter(newAdapter: NfcAdapter?) {
        if (adapter == newAdapter) return

        if (adapter != null) {
            // First disable old adapter
            try {
                adapter?.disableReaderMode(activity)
                log("Stopped NFC listening.")
            } catch (error: Exception) {
                logError("Failed to stop NFC listening.", error)
            }
        }

        if (newAdapter != null) {
            try {
                newAdapter.enableReaderMode(
                    activity,
                    readerCallback,
                    readerFlags,
                    readerOptions,
                )
                log("Started NFC listening.")
            } catch (error: Exception) {
                logError("Failed to start NFC listening.", error)
            }
        }

        // The adapter is stored even if enabling failed, so a repeat call with the same adapter
        // does not retry.
        adapter = newAdapter
    }

    fun isListening(): Boolean = fragment.arguments?.getBoolean(ARG_IS_LISTENING, false) ?: false

    fun setListening(listening: Boolean) {
        if (isListening() == listening) return

        log("NFC listening: $listening")
        // With null arguments the flag is not stored, so isListening stays false and reader mode
        // stays off.
        fragment.arguments?.putBoolean(ARG_IS_LISTENING, listening)
        updateReaderMode()
    }

    private inner class ListeningHandler : (Boolean) -> Unit {
        override fun invoke(enabled: Boolean) {
            adapterEnabled = enabled
            updateReaderMode()
        }
    }

    private val readerCallback = NfcAdapter.ReaderCallback { tag ->
        log("Got NFC tag")

        // Tags that do not list IsoDep are logged and then dropped.
        if (tag != null && tag.techList?.contains("android.nfc.tech.IsoDep") == true) {
            val isoDep = IsoDep.get(tag)
            log("Got IsoDep tag")
            tagHandler.invoke(isoDep)
        }
    }

    companion object {
        private const val ARG_IS_LISTENING = "IS_LISTENING"
    }

}
