/*
 * Runs a one-page exit survey: observeState gets option keys from the use case, builds one form
 * page from them and returns a screen-state flow that starts in Showing. Checkbox changes come
 * through onFormItemValue, which updates a selection set kept in the SavedStateHandle and toggles
 * the continue button. The form reads the selection back through the delegate's isSelected.
 * observeState must run first, because selection changes only reach the screen while it is
 * Showing.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewState as ScreenState
import com.ixrevan.sns.core.presentation.base.StringProvider.ViewIntent
import com.ixrevan.sns.internal.core.common.ScreenResult
import com.ixrevan.sns.internal.core.presentation.form.FormDelegate
import com.ixrevan.sns.internal.core.presentation.form.FormHandler
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import com.ixrevan.sns.internal.core.presentation.screen.base.SavedStateMapDelegate
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.ExitSurveyOptionsUseCase
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.logTag
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

internal class ExitSurveyViewModel(
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    private val optionsUseCase: ExitSurveyOptionsUseCase,
) : StringProvider(commonRepository, dynamicRepository), FormHandler {

    private var continueJob: Job? = null
    /**
     * Kept through the SavedStateHandle under KEY_OPTIONS. The default is an empty LinkedHashSet,
     * which keeps ids in the order they were ticked.
     */
    private val selectedOptions: MutableSet<String> by SavedStateMapDelegate(handle, KEY_OPTIONS, LinkedHashSet<String>())

    private val formDelegate = object : FormDelegate {

        // The page argument is ignored. The answer is the text "true" or "false", which is what
        // onFormItemValue parses back with toBoolean.
        override fun isSelected(page: String, id: String): String {
            return selectedOptions.contains(id).toString()
        }
    }

    /**
     * Starts with no items until observeState replaces it with a single page.
     */
    private val formState = MutableStateFlow(FormHandler.FormState(0, emptyList(), null, FormHandler.FormMeta()))

    override fun getFormHandler(): FormDelegate {
        return formDelegate
    }
    override fun getFormState(): StateFlow<FormHandler.FormState> = formState

    private val screenState = MutableStateFlow<ViewState>(ViewState.Idle)

    private fun sendContinue() {
        LogHolder.v("ExitSurvey", "Clicked continue, selected options: ${selectedOptions.joinToString()}")
        continueJob?.cancel()
        continueJob = viewModelScope.launch {
            screenState.update { ViewState.Success(getString("sns_exit_survey_thanks"), selectedOptions) }
            // The Success state is emitted first. Then finish is called with a delay of 2000 ms,
            // which is two seconds converted by TimeUnit.
            finish(ScreenResult.Dismiss(), delay = TimeUnit.SECONDS.toMillis(2))
        }
    }

    /**
     * Closes at once with the same Dismiss result as Continue, without emitting a Success state.
     */
    private fun skip() {
        LogHolder.v("ExitSurvey", "Clicked skip…")
        finish(result = ScreenResult.Dismiss())
    }

    /**
     * Only a case-insensitive "true" adds the id. Any other value, such as "false" or "1", removes
     * it. A null id or a null value is ignored. The set still changes when the state is not
     * Showing, for example after Success, but the button state is then not re-emitted.
     */
    override fun onFormItemValue(item: FormItem, value: String?) {
        val id = item.field.id

        if (id != null && value != null) {
            if (value.toBoolean()) {
                selectedOptions.add(id)
            } else {
                selectedOptions.remove(id)
            }

            (screenState.value as? ViewState.Showing)?.copy(
                buttonEnabled = selectedOptions.isNotEmpty()
            )?.let {
                LogHolder.v("ExitSurvey", "Updated selected options: ${selectedOptions.joinToString()}")
                screenState.update { _ -> it }
            }
        }
    }

    /**
     * If there are no keys, the error goes to throwError and an empty flow is returned. mapNotNull
     * drops any key whose option string is missing. If screenConfig.strings is null, every option
     * is dropped.
     */
    override fun observeState(screenConfig: ScreenConfig): Flow<ViewState> {
        val keys = optionsUseCase.options()
        if (keys.isEmpty()) {
            val ex = IllegalArgumentException("Exit Survey is enabled but doesn't have any options.")
            LogHolder.e(logTag(), ex.message ?: "", ex)
            throwError(ex, "TYPE_UNKNOWN")
            return emptyFlow()
        }
        LogHolder.v("ExitSurvey", "Loaded options: ${keys.joinToString()}")

        formState.update {
            FormHandler.FormState(
                0,
                listOf(optionsUseCase.build(
                    screenConfig.strings?.getString("sns_exit_survey_title"),
                    keys.mapNotNull { key ->
                        screenConfig.strings?.getString("sns_exit_survey_option_$key")?.let { key to it }
                    }
                )),
                null,
                FormHandler.FormMeta()
            )
        }

        // The button starts enabled when a restored selection is already non-empty.
        screenState.update {
            LogHolder.v("ExitSurvey", "Initial state, selected options: ${selectedOptions.joinToString()}")
            ViewState.Showing(
                screenConfig.strings?.getString("sns_exit_survey_action_continue"),
                screenConfig.strings?.getString("sns_exit_survey_action_skip"),
                selectedOptions.isNotEmpty()
            )
        }

        return screenState
    }

    sealed class ViewState : ScreenState.Content() {
        object Idle : ViewState()
        data class Success(val successText: String?, val selectedOptions: Set<String>) : ViewState()
        data class Showing(val continueText: String?, val skipText: String?, val buttonEnabled: Boolean) : ViewState()
    }

    sealed interface Action : ViewIntent {
        object Continue : Action
        object Skip : Action
    }

    /**
     * Only Action objects are expected here. Any other ViewIntent fails the cast with a
     * ClassCastException.
     */
    override fun handleIntent(action: ViewIntent) {
        when (action as Action) {
            Action.Continue -> sendContinue()
            Action.Skip -> skip()
        }
    }

    private companion object {
        const val KEY_OPTIONS = "KEY_OPTIONS"
    }
}
