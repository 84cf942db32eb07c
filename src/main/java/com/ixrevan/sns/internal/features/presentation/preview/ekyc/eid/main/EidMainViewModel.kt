package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import android.nfc.tech.IsoDep
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.SdkError
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdReadUseCase
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The eID scan: waits for the card (hint "searching"), reads it with [readUseCase] (hint "scanning"), which
 * submits the read, and finishes. A read that breaks off restarts the scan with the session's [data] and
 * [accessRights], showing its failure; a card that refuses its access data ends in an error.
 */
class EidMainViewModel internal constructor(
    private val documentType: DocumentType,
    private val readUseCase: MrtdReadUseCase,
    data: Map<String, String>,
    accessRights: Array<String>,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
) : StringProvider(commonRepository, dynamicRepository) {

    /**
     * The state is null until the first reinitialization sets Ready, and nothing listens for a
     * card before then.
     */
    sealed class ScanState {
        data object Ready : ScanState()
        data object Scanning : ScanState()
    }

    /** Which scan of the screen ([attempt], from 1) ended how ([message]). */
    class ScanInfo(val attempt: Int, val message: String)

    class CardFound(val isoDep: IsoDep) : ViewIntent

    /** [listening] while the scan waits for the card. */
    data class Content(val hint: String?, val result: String?, val listening: Boolean) : ViewState.Content()

    val hintText = MutableStateFlow<String?>(null)
    val scanResult = MutableStateFlow<String?>(null)
    private val state = MutableStateFlow<ScanState?>(null)
    /**
     * Copies, so the constructor's map and array are never changed here.
     */
    private var data = HashMap(data)
    private var accessRights = accessRights.toList()
    private var attempts = 0

    init {
        // Starting the scan is queued on the view model scope instead of running inside the
        // constructor.
        viewModelScope.launch { ScanReinitializer(this@EidMainViewModel, HashMap(data), accessRights).run() }
    }

    override fun observeState(config: ScreenConfig): Flow<ViewState?> =
        combine(hintText, scanResult, state) { hint, result, state -> Content(hint, result, state == ScanState.Ready) }

    override fun handleIntent(intent: ViewIntent) {
        // A card that arrives before Ready, or during a read, is dropped.
        if (intent !is CardFound || state.value != ScanState.Ready) return
        // Scanning is set before the read is launched, so a second card arriving meanwhile is
        // dropped.
        setState(ScanState.Scanning)
        viewModelScope.launch {
            // The first read is attempt 1.
            attempts++
            val outcome = readUseCase.read(intent.isoDep) {}
            // An error result supplies its own message. Any other outcome uses its text form.
            val message = (outcome as? MrtdReadUseCase.ErrorResult)?.message ?: outcome.toString()
            when (outcome) {
                MrtdReadUseCase.Success -> finish()
                // A refused card is reported as an error, and then the scan waits for a card
                // again.
                MrtdReadUseCase.AuthFailed -> {
                    ScanFailureReporter(EidFailure.AuthFailed, ScanInfo(attempts, message), this@EidMainViewModel).run()
                    setState(ScanState.Ready)
                }
                else -> {
                    // Any other outcome restarts the scan with the stored data and the searching
                    // hint.
                    showProgress(true)
                    ScanRestarter(this@EidMainViewModel, HashMap(data), accessRights.toTypedArray(), message, HINT_SEARCHING).run()
                }
            }
        }
    }

    fun getDocumentType(): DocumentType = documentType

    fun throwError(error: SdkError, documentType: DocumentType) = throwError(error, documentType.value)

    fun applyData(data: HashMap<String, String>, accessRights: Array<String>) {
        this.data = data
        this.accessRights = accessRights.toList()
    }

    fun setState(state: ScanState) {
        this.state.value = state
        // The hint follows the state change in a coroutine, so it shows "scanning" only for
        // Scanning.
        viewModelScope.launch { ScanHintUpdater(state == ScanState.Scanning, this@EidMainViewModel).run() }
    }

    /** Waits for the card again after a restart, showing [result] of the scan before and the hint [hintKey]. */
    suspend fun continueAfterRestart(result: String, hintKey: String) {
        // Ready is set directly instead of through setState, so the hint updater does not replace
        // hintKey's text.
        state.value = ScanState.Ready
        scanResult.value = result
        hintText.value = getString(hintKey)
    }

    companion object {
        private const val HINT_SEARCHING = "sns_eid_nfcScan_hint_searching"
    }
}
