package com.ixrevan.sns.internal.features.presentation.camera

import androidx.core.view.isVisible
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.core.common.collectStates
import com.ixrevan.sns.internal.core.presentation.common.LifecycleComponent

/**
 * Shows or hides the camera part of a capture screen as its [handler] says (the camera part hides itself once it
 * has its picture); Back with the camera shown hides it, Back with it hidden leaves the screen.
 */
internal class CameraController(
    fragment: BaseFragment,
    private val handler: () -> CameraViewModel,
) : LifecycleComponent(fragment) {

    override val componentName: String = "CameraController"

    private val camera by viewById(R.id.sns_camera)

    override fun onViewCreated() {
        // Follows the view model for the view's lifetime; with no camera view in the layout, the
        // updates are skipped.
        handler().isCameraShown.collectStates(viewLifecycleOwner) { camera?.isVisible = it }
    }

    fun isCameraShown(): Boolean = camera?.isVisible == true

    fun hideCamera() {
        camera?.isVisible = false
        // Hides the view at once and tells the view model, so its next emitted state agrees.
        handler().showCamera(false)
    }

    fun onBackPressed() {
        // The visible view decides, not the view model's state, so Back acts on what the user
        // sees.
        if (isCameraShown()) hideCamera() else activity.onBackPressedDispatcher.onBackPressed()
    }
}
