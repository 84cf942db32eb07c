package com.ixrevan.sns.core.presentation.base

import android.os.Bundle
import android.view.View
import com.ixrevan.sns.internal.core.common.collectStates

/**
 * A screen that renders the state its [StateHelper] holds.
 */
abstract class BaseStateFragment<S : BasePresenter.PresentationState, VM : StateHelper> : BaseFragment() {

    abstract override val viewModel: VM

    abstract fun handleState(state: S, savedInstanceState: Bundle?)

    /**
     * Called once the view model is ready and its states are collected.
     */
    open fun onViewModelPrepared(savedInstanceState: Bundle?) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collecting starts before onViewModelPrepared, so states set during that call are
        // handled.
        viewModel.state.collectStates(viewLifecycleOwner) { state ->
            @Suppress("UNCHECKED_CAST")
            (state as? S)?.let { handleState(it, savedInstanceState) }
        }
        onViewModelPrepared(savedInstanceState)
    }
}
