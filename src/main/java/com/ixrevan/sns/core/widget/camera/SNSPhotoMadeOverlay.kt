/*
 * Shows a white view that flashes once: flash() fades its alpha from 1 to 0 over 500 ms, then
 * hides it and runs an optional callback. A flag ignores calls made while a flash is running.
 * Detaching from the window stops the animation and drops any stored callback.
 */
package com.ixrevan.sns.core.widget.camera

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class SNSPhotoMadeOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * True from the start of flash() until the fade ends or the view detaches.
     */
    private var isFlashing = false
    private var pendingCallback: (() -> Unit)? = null

    init {
        // Hidden and taking no layout space until a flash is started.
        visibility = GONE
        setBackgroundColor(Color.WHITE)
    }

    fun flash(onEnd: (() -> Unit)? = null) {
        // A call made during a running flash is dropped, so its onEnd callback never runs.
        if (isFlashing) return 

        isFlashing = true
        pendingCallback = onEnd
        visibility = INVISIBLE

        val fade = AlphaAnimation(1f, 0f).apply {
            duration = FLASH_DURATION_MS
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    visibility = VISIBLE
                }

                // Hides the view, clears the flag and the stored callback, then runs the callback,
                // so a callback that calls flash() again starts a new flash whose callback is kept.
                override fun onAnimationEnd(animation: Animation?) {
                    visibility = GONE
                    isFlashing = false
                    pendingCallback.also { pendingCallback = null }?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        startAnimation(fade)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
        // Resetting the flag lets flash() work again after the view is reattached.
        isFlashing = false
        pendingCallback = null
    }

    companion object {
        private const val FLASH_DURATION_MS = 500L
    }
}
