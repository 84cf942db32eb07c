/*
 * Runs the SNSMrtdInstructionView animations for three states, keeping one running Animator and an
 * optional LoopingListener that can hold back the next switch. setAnimationState builds an
 * animator sequence for the requested state and passes it to startNewAnimationImmediately or
 * startNewAnimationAtTheEnd. Both end in one closure that cancels the current animator, records
 * the new state, animator and listener, then starts the new animator. A switch may be deferred to
 * the end of a loop cycle, so currentState can hold the old state until that cycle finishes.
 */
package com.ixrevan.sns.core.widget

import android.animation.Animator
import android.animation.AnimatorSet

internal class AnimationController(val config: Config) {

    /**
     * Its end hook gates the next switch; null means the next change applies at once.
     */
    private var currentLoopingListener: LoopingListener? = null

    private var currentAnimator: Animator? = null

    /**
     * Lets repeated requests for the same state be ignored; cancel resets it to null.
     */
    private var currentState: SNSMrtdInstructionView.State? = null

    private fun startNewAnimationAtTheEnd(
        newState: SNSMrtdInstructionView.State,
        newAnimator: Animator,
        newLoopingListener: LoopingListener?,
    ) {
        // Read before the closure is built, so whether to defer depends on the listener at call
        // time. If several requests come in during one cycle, setDoOnEnd replaces the earlier
        // block, so only the latest one is applied.
        val listener = currentLoopingListener
        val setCurrentAnimation = {
            cancel()
            currentState = newState
            currentAnimator = newAnimator
            currentLoopingListener = newLoopingListener
            newAnimator.start()
        }
        // While a looping animation runs, switch only once its current cycle has ended
        if (listener != null) {
            listener.setDoOnEnd(setCurrentAnimation)
        } else {
            setCurrentAnimation()
        }
    }

    private fun startNewAnimationImmediately(
        newState: SNSMrtdInstructionView.State,
        newAnimator: Animator,
        newLoopingListener: LoopingListener?,
    ) {
        // Dropping the reference sends startNewAnimationAtTheEnd down its immediate branch; the
        // old animator is still cancelled inside the closure.
        currentLoopingListener = null
        startNewAnimationAtTheEnd(newState, newAnimator, newLoopingListener)
    }

    /**
     * Clears all three fields and passes the running animator, if any, to cancelRecursively; with
     * nothing running it only resets the fields.
     */
    fun cancel() {
        currentState = null
        currentAnimator?.let {
            cancelRecursively(it)
        }
        currentLoopingListener = null
        currentAnimator = null
    }

    fun setAnimationState(newState: SNSMrtdInstructionView.State) {
        val state = currentState
        // A request for the state already recorded is ignored, so repeated calls do not restart
        // the animation.
        if (state != newState) {
            when (newState) {
                SNSMrtdInstructionView.State.PROGRESS -> {
                    // Example: a move-in of 600 ms plays here in 300 ms with no start delay, since
                    // duration is integer-divided by 2.
                    val delay = 0L
                    val durationMultiplier = 2L
                    val phoneMoveIn = phoneMoveIn.apply {
                        startDelay = delay
                        duration /= durationMultiplier
                    }
                    val documentMoveIn = documentMoveIn.apply {
                        startDelay = delay
                        duration /= durationMultiplier
                    }
                    val phoneMoveInPlusDocumentIn = AnimatorSet().apply {
                        playTogether(phoneMoveIn, documentMoveIn)
                    }
                    val iconFadeOutAnimator = iconFadeOut(config)
                    val iconProgressAnimator = iconProgressAndFadeIn(config)
                    // The blink is the last step of the sequence, and its listener restarts the
                    // blink animator after each end. Becoming the current listener, it also makes
                    // the next state change wait for a blink cycle to finish.
                    val blinkListener = LoopingListener(
                        animator = iconBlink(config),
                        isLooping = true,
                    )
                    // Progress starts at once instead of waiting for the current loop cycle.
                    startNewAnimationImmediately(
                        newState = newState,
                        newAnimator = AnimatorSet().apply {
                            playSequentially(
                                phoneMoveInPlusDocumentIn,
                                iconFadeOutAnimator,
                                iconProgressAnimator,
                                blinkListener.animator,
                            )
                        },
                        newLoopingListener = blinkListener,
                    )
                }
                SNSMrtdInstructionView.State.SUCCESS -> {
                    // Waits for the current cycle to end, then plays the success icon; having no
                    // listener of its own, it does not delay the change after it.
                    startNewAnimationAtTheEnd(
                        newState = newState,
                        newAnimator = iconSuccessAndFadeIn(config),
                        newLoopingListener = null,
                    )
                }
                SNSMrtdInstructionView.State.INITIAL -> {
                    val phoneMoveInPlusDocumentIn = AnimatorSet().apply {
                        playTogether(phoneMoveIn, documentMoveIn)
                    }
                    // This non-looping listener on the move-in set becomes the gate, so a later
                    // state change waits until a move-in pass ends rather than cutting the motion
                    // midway.
                    val loopingListener = LoopingListener(
                        animator = phoneMoveInPlusDocumentIn,
                        isLooping = false,
                    )
                    val phoneMoveOutPlusDocumentOut = AnimatorSet().apply {
                        playTogether(phoneMoveOut, documentMoveOut)
                    }
                    // A non-null listener here belongs to the previous state, such as the blink
                    // from PROGRESS. In that case the icon is reset while the loop runs
                    // out-then-in; otherwise, at first show or after SUCCESS, the loop runs
                    // in-then-out with no icon animation.
                    val animation = if (currentLoopingListener != null) {
                        val animationLoop = LoopingListener(
                            animator = AnimatorSet().apply {
                                playSequentially(
                                    phoneMoveOutPlusDocumentOut,
                                    phoneMoveInPlusDocumentIn,
                                )
                            },
                            isLooping = true,
                        )
                        AnimatorSet().apply {
                            playTogether(
                                iconDefaultAndFadeIn(config),
                                animationLoop.animator,
                            )
                        }
                    } else {
                        LoopingListener(
                            animator = AnimatorSet().apply {
                                playSequentially(
                                    phoneMoveInPlusDocumentIn,
                                    phoneMoveOutPlusDocumentOut,
                                )
                            },
                            isLooping = true,
                        ).animator
                    }
                    startNewAnimationAtTheEnd(
                        newState = newState,
                        newAnimator = animation,
                        newLoopingListener = loopingListener,
                    )
                }
            }
        }
    }

    /**
     * Each read calls the builder again instead of returning a stored animator, so PROGRESS and
     * INITIAL each work on the result of their own call.
     */
    private val phoneMoveIn: Animator get() = when (config.type) {
        SNSMrtdInstructionView.Type.Other -> phoneMoveIn(config, 0f, 0.42f)
        SNSMrtdInstructionView.Type.Card -> phoneMoveIn(config, 0f, 0.2f)
    }

    private val phoneMoveOut: Animator get() = when (config.type) {
        SNSMrtdInstructionView.Type.Other -> phoneMoveOut(config, 0f, 0.42f)
        SNSMrtdInstructionView.Type.Card -> phoneMoveOut(config, 0f, 0.2f)
    }

    private val documentMoveIn: Animator get() = when (config.type) {
        SNSMrtdInstructionView.Type.Other -> documentMoveIn(config, 0f, 0.0f)
        SNSMrtdInstructionView.Type.Card -> documentMoveIn(config, 0f, -0.1f)
    }

    private val documentMoveOut: Animator get() = when (config.type) {
        SNSMrtdInstructionView.Type.Other -> documentMoveOut(config, 0f, 0.0f)
        SNSMrtdInstructionView.Type.Card -> documentMoveOut(config, 0f, -0.1f)
    }
}
