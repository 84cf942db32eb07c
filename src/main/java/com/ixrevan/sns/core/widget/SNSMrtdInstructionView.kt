package com.ixrevan.sns.core.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixrevan.sns.R

/**
 * Shows how to hold the phone to the document's chip: the phone moves over the document (INITIAL), the icon
 * blinks while the chip is read (PROGRESS) and turns to success when it is done (SUCCESS).
 */
class SNSMrtdInstructionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class State { INITIAL, PROGRESS, SUCCESS }

    enum class Type { Other, Card }

    private val document = ImageView(context).apply { setImageResource(R.drawable.sns_mrtd_document) }
    private val phone = ImageView(context).apply { setImageResource(R.drawable.sns_mrtd_phone) }
    private val icon = ImageView(context).apply { setImageResource(R.drawable.sns_mrtd_icon) }

    /**
     * Starts with the Other type and no state, so nothing animates until a state is set.
     */
    private var controller = AnimationController(Config(Type.Other, phone, document, icon))

    /**
     * A new type restarts the current state's animation with that type's travel.
     */
    var type: Type = Type.Other
        set(value) {
            field = value
            // The old controller is cancelled before it is replaced, since both animate the same
            // views.
            controller.cancel()
            controller = AnimationController(Config(value, phone, document, icon))
            state?.let(controller::setAnimationState)
        }

    var state: State? = null
        set(value) {
            field = value
            // A null state stops the animation and leaves the views where they are.
            if (value != null) controller.setAnimationState(value) else controller.cancel()
        }

    init {
        addView(document, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(phone, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        // Starts in the same colour iconDefaultAndFadeIn gives it.
        icon.imageTintList = ColorStateList.valueOf(context.getColor(R.color.sns_contentWeak))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reattaching does not restart the animation; only setting a state or type again does.
        controller.cancel()
    }
}

/**
 * The views that the instruction animations move, and the document type that sets how far.
 */
internal class Config(
    val type: SNSMrtdInstructionView.Type,
    val phone: View,
    val document: View,
    val icon: ImageView,
)

/**
 * Durations in milliseconds.
 */
private const val MOVE_DURATION = 600L
private const val ICON_DURATION = 200L
private const val BLINK_DURATION = 800L

/**
 * Moves the view between two offsets given as fractions of its parent's height.
 */
private fun move(view: View, from: Float, to: Float): Animator = ValueAnimator.ofFloat(from, to).apply {
    duration = MOVE_DURATION
    // The fraction is scaled by the parent's height on each frame: 0.25 with an 800 px parent
    // gives 200 px. Without a parent the offset is 0.
    addUpdateListener { view.translationY = it.animatedValue as Float * ((view.parent as? View)?.height ?: 0) }
}

internal fun phoneMoveIn(config: Config, from: Float, to: Float): Animator = move(config.phone, from, to)

/**
 * Plays the same pair backwards: from 0 and to 0.3 moves from 0.3 back to 0.
 */
internal fun phoneMoveOut(config: Config, from: Float, to: Float): Animator = move(config.phone, to, from)

internal fun documentMoveIn(config: Config, from: Float, to: Float): Animator = move(config.document, from, to)

internal fun documentMoveOut(config: Config, from: Float, to: Float): Animator = move(config.document, to, from)

internal fun iconFadeOut(config: Config): Animator =
    ObjectAnimator.ofFloat(config.icon, View.ALPHA, 1f, 0f).setDuration(ICON_DURATION)

/**
 * Tints the icon with [color] as it starts, then fades it in.
 */
private fun iconFadeIn(config: Config, color: Int): Animator =
    ObjectAnimator.ofFloat(config.icon, View.ALPHA, 0f, 1f).setDuration(ICON_DURATION).apply {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Tinted when the fade starts, not when built, so a fade delayed in a set changes
                // colour only as it appears.
                config.icon.imageTintList = ColorStateList.valueOf(config.icon.context.getColor(color))
            }
        })
    }

internal fun iconProgressAndFadeIn(config: Config): Animator = iconFadeIn(config, R.color.sns_warning)

internal fun iconSuccessAndFadeIn(config: Config): Animator = iconFadeIn(config, R.color.sns_success)

internal fun iconDefaultAndFadeIn(config: Config): Animator = iconFadeIn(config, R.color.sns_contentWeak)

internal fun iconBlink(config: Config): Animator =
    ObjectAnimator.ofFloat(config.icon, View.ALPHA, 1f, 0.3f, 1f).setDuration(BLINK_DURATION)

/**
 * Cancels the animators of a set before the set itself, so that no looping child starts again.
 */
internal fun cancelRecursively(animator: Animator) {
    // Children are cancelled first.
    if (animator is AnimatorSet) animator.childAnimations.forEach(::cancelRecursively)
    animator.cancel()
}
