/*
 * Attaches itself to an animator. On each end it either runs a one-shot block set through
 * setDoOnEnd, or restarts the animator while looping is on. A cancel turns looping off and
 * detaches the listener. AnimationController uses the block to switch animations at a cycle
 * boundary.
 */
package com.ixrevan.sns.core.widget

import android.animation.Animator

internal class LoopingListener(val animator: Animator, isLooping: Boolean) : Animator.AnimatorListener {

    var isLooping: Boolean = isLooping
        private set

    private var doOnEnd: (() -> Unit)? = null

    fun setDoOnEnd(block: () -> Unit) {
        doOnEnd = block
    }

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        val block = doOnEnd
        if (block != null) {
            block()
            doOnEnd = null
        } else if (isLooping) {
            animation.start()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        isLooping = false
        animation.removeListener(this)
    }

    override fun onAnimationRepeat(animation: Animator) = Unit

    init {
        animator.addListener(this)
    }

}
