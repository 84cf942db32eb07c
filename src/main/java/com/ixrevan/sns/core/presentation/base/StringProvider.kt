package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.logTag
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * A screen's view model whose states are built from the session's texts and settings ([ScreenConfig]).
 */
abstract class StringProvider(
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    @Suppress("UNUSED_PARAMETER") options: Options = Options(),
) : BasePresenter(commonRepository, dynamicRepository) {

    /** How the screen's view model is set up. */
    class Options

    /**
     * Starts false: no busy indicator until showProgress(true).
     */
    private val progress = MutableStateFlow(false)

    /** Whether the screen shows its busy indicator. */
    val progressState: StateFlow<Boolean> = progress

    fun showProgress(show: Boolean) {
        progress.value = show
    }

    /** Shows [message] to the user. */
    fun showErrorToast(message: CharSequence?, action: String?, payload: Any?) = fireEvent(Error(message?.toString().orEmpty()))

    /** What the user asked the screen to do. */
    interface ViewIntent

    /** A state the screen's fragment renders. */
    abstract class ViewState {
        abstract class Content : ViewState()
    }

    /**
     * The screen's states for the loaded config; the one place a screen builds them.
     */
    open fun observeState(config: ScreenConfig): Flow<ViewState?> = emptyFlow()

    open fun handleIntent(intent: ViewIntent) = Unit

    /**
     * The config once loaded; a load that fails is logged and gives no config.
     */
    fun screenConfigs(): Flow<ScreenConfig> = flow {
        // The flow is cold and loads the config on each collection; viewState collects it once.
        val config = dynamicRepository.getConfig()
        // The config's data becomes the agreements settings.
        emit(ScreenConfig(config.strings, config.data))
    }.catch { LogHolder.e(logTag(), "Loading the screen config failed", it) }

    /**
     * The latest state, null until the first one is built.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val viewState: StateFlow<ViewState?> by lazy {
        // Lazy, because observeState is open and the subclass's own fields must be set first.
        // Eagerly starts loading on first read rather than on first collector, and the load runs
        // for the view model's lifetime. The value stays null if the load fails or observeState
        // emits nothing, as the default does.
        screenConfigs().flatMapLatest { observeState(it) }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }
}
