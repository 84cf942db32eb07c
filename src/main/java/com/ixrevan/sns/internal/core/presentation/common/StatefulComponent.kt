/*
 * Ties a component to a lazily obtained StateHolder. Once the view is created, it collects the
 * holder's states on the view lifecycle and forwards each non-null state to onStateChanged.
 */
package com.ixrevan.sns.internal.core.presentation.common

import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.core.common.collectStates

internal abstract class StatefulComponent : LifecycleComponent {

    private val stateProvider: () -> Any?

    constructor(fragment: BaseFragment, provider: () -> Any?) : super(fragment) {
        stateProvider = provider
    }

    constructor(parent: LifecycleComponent, provider: () -> Any?) : super(parent) {
        stateProvider = provider
    }

    /**
     * The provider runs on first access and its result is cast, so a value that is not a
     * StateHolder throws at that point.
     */
    val stateHolder: StateHolder by lazy {
        stateProvider.invoke() as StateHolder
    }

    /**
     * Subclasses overriding this must call super or state collection stops.
     */
    override fun onViewCreated() {
        stateHolder.state.collectStates(viewLifecycleOwner) { state ->
            if (state != null) {
                onStateChanged(state)
            }
        }
    }

    internal abstract fun onStateChanged(state: StateHolder.StateHolderMarker)
}
