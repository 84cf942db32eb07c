/*
 * Renders ExitSurveyViewModel's states into the survey layout. In Showing, the first form item is
 * read as a Select, and each of its options becomes a CheckBox whose changes are written back
 * through onFormItemValue. Success swaps in the thank-you text and hides both buttons. Every
 * handleState call rebuilds the option list from scratch and rebinds both buttons, which send the
 * Continue and Skip actions.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.viewModels
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.databinding.SnsFragmentExitSurveyBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.setOnClick
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import com.ixrevan.sns.internal.features.domain.ExitSurveyOptionsUseCase

/**
 * Asks why the user leaves: each option is a check box; Continue sends the checked ones and thanks,
 * Skip leaves at once.
 */
internal class ExitSurveyFragment : BaseViewModelFragment<SnsFragmentExitSurveyBinding, ExitSurveyViewModel.ViewState, ExitSurveyViewModel>() {

    override val screen = Screen.ExitSurveyScreen

    /**
     * serviceLocator is read once when the factory is built. The same dynamicRepository feeds both
     * the view model and ExitSurveyOptionsUseCase.
     */
    override val viewModel: ExitSurveyViewModel by viewModels {
        val container = serviceLocator
        viewModelFactory {
            initializer {
                ExitSurveyViewModel(
                    createSavedStateHandle(), container.commonRepository, container.dynamicRepository,
                    ExitSurveyOptionsUseCase(container.dynamicRepository),
                )
            }
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = SnsFragmentExitSurveyBinding.inflate(inflater, container, false)

    override fun handleState(state: ExitSurveyViewModel.ViewState, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        // Clearing first keeps repeated states from stacking duplicate check boxes. Because it
        // runs for every state, Success and Idle show no options.
        binding.options.removeAllViews()
        when (state) {
            is ExitSurveyViewModel.ViewState.Showing -> {
                // The options come from the form state, not from the view state. If the first item
                // is missing or is not a Select, the title is cleared and no boxes are added.
                val item = viewModel.getFormState().value.items.firstOrNull() as? FormItem.Select
                binding.title.bindText(item?.field?.label)
                item?.field?.options?.forEach { option ->
                    binding.options.addView(CheckBox(requireContext()).apply {
                        text = option.title
                        // The initial check comes from the form handler for this option's value on
                        // the item's page, so a rebuilt list restores earlier choices.
                        isChecked = viewModel.getFormHandler().isSelected(item.page, option.value).toBoolean()
                        // Each change sends a copy of the item whose field id is the option's
                        // value, with the checked state as "true" or "false". This way the view
                        // model tells the options apart.
                        setOnCheckedChangeListener { _, checked ->
                            viewModel.onFormItemValue(item.copy(field = item.field.copy(id = option.value)), checked.toString())
                        }
                    })
                }
                // The message is cleared while the options are shown, so it only appears in
                // Success.
                binding.message.bindText(null)
                binding.continueButton.bindText(state.continueText)
                // The enabled flag comes from the view state, so the view model decides when
                // Continue can be pressed.
                binding.continueButton.isEnabled = state.buttonEnabled
                binding.skipButton.bindText(state.skipText)
            }
            is ExitSurveyViewModel.ViewState.Success -> {
                binding.title.bindText(null)
                binding.message.bindText(state.successText)
                // Once the thanks are shown, neither button can be pressed again.
                binding.continueButton.visibility = View.GONE
                binding.skipButton.visibility = View.GONE
            }
            // Idle leaves the title, message and buttons as they were; only the option list has
            // been cleared.
            ExitSurveyViewModel.ViewState.Idle -> Unit
        }
        // Listeners are set after the when, so they are in place for every state, Idle included.
        binding.continueButton.setOnClick { viewModel.handleIntent(ExitSurveyViewModel.Action.Continue) }
        binding.skipButton.setOnClick { viewModel.handleIntent(ExitSurveyViewModel.Action.Skip) }
    }
}
