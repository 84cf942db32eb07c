package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.internal.features.data.model.common.ErrorInfo
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.log.LogHolder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The view model under every SDK screen: it reaches the session's texts and settings.
 */
open class BasePresenter(
    protected val commonRepository: CommonRepository,
    protected val dynamicRepository: DynamicRepository,
) : ViewModel() {

    /** A one-off event a screen hands to its fragment. */
    interface ViewEvent

    /** A state a screen renders. */
    interface PresentationState

    /** An event of the camera that the screen's camera part handles. */
    interface ScreenEvent : ViewEvent

    /** The screen is done, with [result] for the screen that opened it. */
    class Finish(val result: Any?) : ViewEvent

    /** A message about a failure, shown to the user. */
    class Error(val message: String) : ViewEvent

    /** Asks the user to allow changing the system settings, with the dialog's texts. */
    class WriteSettings(val warning: String?, val settings: String?, val cancel: String?) : ViewEvent

    /**
     * Unlimited capacity: trySend never fails for lack of room, and events wait until a screen
     * collects them.
     */
    private val events = Channel<ViewEvent>(Channel.UNLIMITED)

    /** The events for the screen, each handed to one collector. */
    val viewEvents: Flow<ViewEvent> = events.receiveAsFlow()

    fun fireEvent(event: ViewEvent) {
        events.trySend(event)
    }

    /**
     * Finishes the screen with [result] after [delay] ms.
     */
    fun finish(result: Any? = null, delay: Long = 0) {
        // Launched in viewModelScope, so a finish still waiting when the view model is cleared
        // never fires.
        viewModelScope.launch {
            delay(delay)
            fireEvent(Finish(result))
        }
    }

    /**
     * Reports [error] of the document set [idDocSetType] to the user.
     */
    open fun throwError(error: Throwable, idDocSetType: String) {
        LogHolder.e("BasePresenter", "Failed for $idDocSetType", error)
        // Without a message the document set type is shown instead.
        fireEvent(Error(error.message ?: idDocSetType))
    }

    /** The user closed the error [error] that the screen showed. */
    open fun onErrorCancelled(error: ErrorInfo) = Unit

    /** The user asked to try again after the error [error]. */
    open fun onHandleError(error: ErrorInfo) = Unit

    /**
     * The session's texts, loaded on first use; throws when they can't be loaded.
     */
    suspend fun getStrings(): DynamicRepository.DynamicStrings = dynamicRepository.getConfig().strings

    /**
     * Throws when the texts can't be loaded, as getStrings does.
     */
    suspend fun getString(key: String): String? = getStrings().getString(key)
}
