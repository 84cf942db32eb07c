/*
 * Models the camera screen as a closed set of states, each exposing a title: an intro built from
 * instruction data, a brief-and-details view, or an empty state with no title.
 */
package com.ixrevan.sns.internal.core.presentation.helper.camera

import com.ixrevan.sns.internal.core.presentation.common.StateHolder
import com.ixrevan.sns.internal.core.presentation.intro.StepInfo

internal sealed class CameraScreenState : StateHolder.StateHolderMarker {

    abstract val title: CharSequence?

    data class Intro(
        val stepInfo: StepInfo,
        val instructionsData: Map<String, Any>,
    ) : CameraScreenState() {
        // The title comes from the "title" key, and a missing key or a value that is not a String
        // gives null.
        override val title: CharSequence?
            get() = instructionsData["title"] as? String
    }

    data class BriefDetails(
        override val title: CharSequence,
        val brief: CharSequence,
        val details: CharSequence,
        val stepInfo: StepInfo,
    ) : CameraScreenState()

    object Empty : CameraScreenState() {
        override val title: CharSequence? = null
    }

}
