/*
 * Uses the same binding-and-state pattern as BaseBindingFragment, but on BaseFragment, so the
 * screen also gets Back handling and the view model's events. It records a closed event as well as
 * an opened one.
 */
package com.ixrevan.sns.core.presentation.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.internal.core.common.collectStates

/**
 * A screen with a view binding that renders the states of its [StringProvider].
 */
abstract class BaseViewModelFragment<V : ViewBinding, S, VM : StringProvider> : BaseFragment() {

    abstract override val viewModel: VM

    /**
     * Set in onCreateView and cleared in onDestroyView; null outside that span.
     */
    var binding: V? = null
        private set

    /** The parameters of the screen's "opened" event. */
    open val openPayload: Map<String, Any?> get() = emptyMap()

    /** The parameters of the screen's "closed" event. */
    open val closePayload: Map<String, Any?> get() = emptyMap()

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): V

    abstract fun handleState(state: S, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding(inflater, container).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recorded only on a fresh creation, not after a restore.
        if (savedInstanceState == null) analyticsDelegate.trackOpened(openPayload)
        // Collected next to the events BaseFragment collects and stopped with the view; states
        // that are not of type S are dropped.
        viewModel.viewState.collectStates(viewLifecycleOwner) { state ->
            @Suppress("UNCHECKED_CAST")
            (state as? S)?.let { handleState(it, savedInstanceState) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding must not outlive its views while the fragment stays on the back stack.
        binding = null
    }

    override fun onDestroy() {
        // isRemoving is false when the fragment is destroyed for a configuration change, so a
        // rotation records no close; the event is sent before super.onDestroy.
        if (isRemoving) analyticsDelegate.trackClosed(closePayload)
        super.onDestroy()
    }
}
