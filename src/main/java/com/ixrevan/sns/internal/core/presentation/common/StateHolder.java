/*
 * Exposes observable state as a StateFlow of values typed by the nested marker interface.
 */
package com.ixrevan.sns.internal.core.presentation.common;

import kotlinx.coroutines.flow.StateFlow;

public interface StateHolder {
    StateFlow<StateHolderMarker> getState();

    interface StateHolderMarker {}
}
