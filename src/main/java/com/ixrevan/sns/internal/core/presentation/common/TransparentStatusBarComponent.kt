/*
 * Hides the status and navigation bars while this component's fragment view exists, and shows them
 * again when the view is destroyed. Both steps happen only if the CAMERA_FULL_SCREEN fragment
 * argument is true. When that argument is absent, the camera full-screen feature flag decides.
 */
package com.ixrevan.sns.internal.core.presentation.common

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.internal.ff.FeatureFlags

internal class TransparentStatusBarComponent : LifecycleComponent {

    constructor(fragment: BaseFragment) : super(fragment)

    constructor(parent: LifecycleComponent) : super(parent)

    override val componentName: String = "TransparentStatusBar"

    private val fullScreenFlag = booleanArgument(CAMERA_FULL_SCREEN, FeatureFlags.cameraFullScreen.isEnabled())

    /**
     * Read from the fragment arguments on every access rather than stored once.
     */
    val isEnabled: Boolean by fullScreenFlag

    override fun onViewCreated() {
        if (isEnabled) {
            hideSystemBars()
        }
    }

    override fun onViewDestroyed() {
        if (isEnabled) {
            showSystemBars()
        }
    }

    fun hideSystemBars() {
        val window = activity.window
        // Passing false lets the content draw behind the system bars' area.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(
            window,
            fragment.requireView()
        )
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // With the bars hidden, a swipe shows them temporarily instead of restoring them
        // permanently.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    fun showSystemBars() {
        val window = activity.window
        // Restores normal insets fitting so content no longer sits under the bars once they are
        // shown.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val controller = WindowInsetsControllerCompat(
            window,
            fragment.requireView()
        )
        controller.show(WindowInsetsCompat.Type.systemBars())
    }

    companion object {
        private const val CAMERA_FULL_SCREEN = "CAMERA_FULL_SCREEN"
    }
}
