package com.ixrevan.sns.internal.features.presentation.camera

import kotlinx.coroutines.flow.StateFlow

/**
 * The camera screen's header state: its title, null until known.
 */
internal interface CameraStateHolder {
    /**
     * Null until the camera header has loaded; once it has, the title inside may still be null.
     */
    val state: StateFlow<State?>

    data class State(val title: CharSequence?)
}
