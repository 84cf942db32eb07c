package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.nfc.tech.IsoDep
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.model.common.MrtdData
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.preview.PreviewRepository
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdReadUseCase
import com.ixrevan.sns.internal.features.domain.utils.TaggedLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The MRTD screen: listens for the document's chip, reads it with [readUseCase] (which submits the read)
 * and shows the read's progress; a failed read shows its error and listens again; a read that succeeds
 * finishes the screen with [data].
 */
internal class SNSMRTDReadViewModel(
    private val handle: SavedStateHandle,
    private val logger: TaggedLogger,
    private val data: MrtdData,
    private val readUseCase: MrtdReadUseCase,
    private val previewRepository: PreviewRepository,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
) : StringProvider(commonRepository, dynamicRepository) {

    /** The chip of a tag that came near. */
    class TagDiscovered(val isoDep: IsoDep) : ViewIntent

    /**
     * [progress] is null while no read runs; [listening] is false while one runs or once one succeeded.
     */
    data class Content(val title: String?, val progress: Int?, val error: String?, val listening: Boolean) : ViewState.Content()

    /**
     * [done] marks a successful read, so listening stays off once progress reaches 100.
     */
    private class Reading(val progress: Int?, val error: String?, val done: Boolean = false)

    private val reading = MutableStateFlow(Reading(null, null))

    override fun observeState(config: ScreenConfig): Flow<ViewState?> = reading.map {
        /**
         * Listens only while no read runs and none has succeeded.
         */
        Content(config.strings?.getString("sns_mrtdscan_title"), it.progress, it.error, it.progress == null && !it.done)
    }

    override fun handleIntent(intent: ViewIntent) {
        // Other intents are ignored. Progress is set before the read is launched, so a tag
        // arriving during a read is ignored too.
        if (intent !is TagDiscovered || reading.value.progress != null) return
        reading.value = Reading(0, null)
        viewModelScope.launch {
            // Each progress report replaces the state and clears any earlier error.
            val outcome = readUseCase.read(intent.isoDep) { reading.value = Reading(it, null) }
            logger.logDebug(TAG, "Read: $outcome")
            if (outcome == MrtdReadUseCase.Success) {
                reading.value = Reading(100, null, done = true)
                finish(data)
            } else {
                // Progress goes back to null, so listening resumes; an outcome without a message
                // shows its own text.
                reading.value = Reading(null, (outcome as? MrtdReadUseCase.ErrorResult)?.message ?: outcome.toString())
            }
        }
    }

    companion object {
        private const val TAG = "SNSMRTDReadViewModel"
    }
}
