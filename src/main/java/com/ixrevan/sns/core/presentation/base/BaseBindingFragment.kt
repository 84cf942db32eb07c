/*
 * Base for screens built on a view binding whose StringProvider exposes viewState. onCreateView
 * inflates the binding and keeps it, onViewCreated records the opened event on a first creation
 * and renders each state of type S, and onDestroyView drops the binding. binding is non-null only
 * between onCreateView and onDestroyView.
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
abstract class BaseBindingFragment<VB : ViewBinding, S : StringProvider.ViewState, VM : StringProvider> : HostedFragment() {

    /**
     * Null before the view exists and after it is destroyed, so code that runs outside that span
     * must check it.
     */
    var binding: VB? = null
        private set

    abstract fun getViewModel(): VM

    open fun getIdDocSetType(): String = "TYPE_UNKNOWN"

    /**
     * The parameters of the screen's "opened" event.
     */
    open fun getOpenPayload(): Map<String, Any> = emptyMap()

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun render(state: S, savedInstanceState: Bundle?)

    override fun analyticsDocSetType(): String = getIdDocSetType()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateBinding(inflater, container).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped when the screen is restored, so a recreated screen does not count as opened
        // again.
        if (savedInstanceState == null) analyticsDelegate.trackOpened(getOpenPayload())
        // Collection is tied to viewLifecycleOwner and ends with the view. States of another type
        // than S are dropped, and every state is rendered with this call's savedInstanceState, not
        // only the first.
        getViewModel().viewState.collectStates(viewLifecycleOwner) { state ->
            @Suppress("UNCHECKED_CAST")
            (state as? S)?.let { render(it, savedInstanceState) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets go of the view tree while the fragment itself lives on, for example on the back
        // stack.
        binding = null
    }
}
