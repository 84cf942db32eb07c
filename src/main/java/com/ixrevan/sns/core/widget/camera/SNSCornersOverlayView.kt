/*
 * Draws four rounded corner brackets around a camera preview and colors them by a `State`, fading
 * between colors with a `ValueAnimator`. Corner size, radius, stroke width and colors come from
 * styled attributes first, then from theme resolvers where those return a value. After `bind`, the
 * view keeps its `ConstraintLayout` margins and size in step with the preview's bounds through a
 * layout listener. It can also hold a lazily created document-bounds child, which `onLayout`
 * places exactly over the preview area.
 */
package com.ixrevan.sns.core.widget.camera

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.widget.SNSDocBoundsCheckResultView
import com.ixrevan.sns.internal.core.common.ActivityHelper

/**
 * The default style attribute and style resource let the corner dimensions and colors be themed
 * without passing any attributes.
 */
class SNSCornersOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.snsCornersOverlayViewStyle,
    defStyleRes: Int = R.style.Widget_SNSCornersOverlayView
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Each value maps to one state attribute in `getColor`.
     */
    enum class State {
        DEFAULT, RED, YELLOW, GREEN
    }

    private val cornersPaint: Paint
    /**
     * This is the stroke width. Half of it is used as an inset so that the stroke is centered on
     * the preview edge and is not clipped.
     */
    var cornersWidth: Float
        private set
    private var cornerRadius: Float
    private var cornerSize: Float

    /**
     * This is the fallback when the attribute is absent. In `init` it is read, and then replaced
     * by `loadStateFrameColors`.
     */
    private var stateFrameColors: ColorStateList = ColorStateList.valueOf(Color.MAGENTA)

    private val cornersPath = Path()

    private var colorAnimator: ValueAnimator? = null

    private var docBoundsView: SNSDocBoundsCheckResultView? = null

    private var boundPreview: PreviewView? = null
    /**
     * The listener only recomputes constraints when the preview's bounds really changed, not on
     * every layout pass.
     */
    private val previewLayoutListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateConstraintsToMatchPreview()
        }
    }

    init {
        // As a `ViewGroup`, `FrameLayout` skips `onDraw` by default, so without this call the
        // corners would never be painted.
        setWillNotDraw(false)

        val arr = context.obtainStyledAttributes(
            attrs,
            R.styleable.SNSCornersOverlayView,
            defStyleAttr,
            defStyleRes
        )

        if (arr.hasValue(R.styleable.SNSCornersOverlayView_sns_cameraCornersColor)) {
            stateFrameColors = ActivityHelper.getColorStateList(
                arr, context,
                R.styleable.SNSCornersOverlayView_sns_cameraCornersColor
            )
        }

        cornerRadius = arr.getDimensionPixelSize(
            R.styleable.SNSCornersOverlayView_sns_cameraCornersRadius,
            resources.getDimensionPixelSize(R.dimen.sns_state_frame_radius)
        ).toFloat()
        cornerSize = arr.getDimensionPixelSize(
            R.styleable.SNSCornersOverlayView_sns_cameraCornersSize,
            resources.getDimensionPixelSize(R.dimen.sns_frame_corners_size)
        ).toFloat()
        cornersWidth = arr.getDimensionPixelSize(
            R.styleable.SNSCornersOverlayView_sns_cameraCornersWidth,
            resources.getDimensionPixelSize(R.dimen.sns_frame_corners_width)
        ).toFloat()
        arr.recycle()

        // This must run after the attributes are parsed, because `loadStateFrameColors` uses the
        // attribute colors as fallbacks.
        stateFrameColors = loadStateFrameColors()

        // A non-null resolver metric overrides the attribute or dimension default.
        cornerRadius = MetricElementResolver.resolveMetric(SNSMetricElement.DOCUMENT_FRAME_CORNER_RADIUS) ?: cornerRadius
        cornerSize = MetricElementResolver.resolveMetric(SNSMetricElement.DOCUMENT_FRAME_CORNER_SIZE) ?: cornerSize
        cornersWidth = MetricElementResolver.resolveMetric(SNSMetricElement.DOCUMENT_FRAME_BORDER_WIDTH) ?: cornersWidth

        // The paint starts transparent, so `onDraw` draws nothing until a state is set.
        cornersPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.TRANSPARENT
            strokeWidth = cornersWidth
        }
    }

    /**
     * Any running animation is cancelled first, so a new animation starts from whatever color is
     * current mid-animation. If that color already equals the target, no animator is created.
     */
    private fun animateColorTo(aim: Int) {
        cancelColorAnimation()
        val from = cornersPaint.color
        if (aim == from)
            return

        colorAnimator = ValueAnimator.ofObject(ArgbEvaluatorCompat(), from, aim).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime)
                .toLong()
            addUpdateListener {
                cornersPaint.color = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    private fun cancelColorAnimation() {
        colorAnimator?.cancel()
        colorAnimator = null
    }

    /**
     * The setter handles four transitions: null to null does nothing, null to a state fades in, a
     * state to null fades out, and a state to another state cross-fades colors.
     */
    var state: State? = null
        set(value) {
            val old = field
            field = value

            // Do nothing
            if (old == null && value == null) return

            // First state => show with fade in
            if (old == null && value != null) {
                // The fade starts from the target color with alpha 0. The RGB channels are
                // therefore equal at both ends, and the evaluator only animates alpha.
                cornersPaint.color = ColorUtils.setAlphaComponent(getColor(value), 0)
                animateColorTo(getColor(value))
                return
            }

            // Hide with fade out
            if (value == null) {
                // The fade keeps the current RGB and animates only alpha down to 0, so hiding
                // never shifts the hue.
                animateColorTo(ColorUtils.setAlphaComponent(cornersPaint.color, 0))
                return
            }

            // Anim to new state color
            animateColorTo(getColor(value))
        }

    /**
     * The alpha is forced to 255, so a half-transparent theme color is drawn opaque. Transparency
     * is left to the fade animations. Unmatched states fall back to magenta.
     */
    private fun getColor(value: State) = ColorUtils.setAlphaComponent(
        stateFrameColors.getColorForState(
            when (value) {
                State.DEFAULT -> intArrayOf(R.attr.sns_stateInit)
                State.RED -> intArrayOf(R.attr.sns_stateRejected)
                State.YELLOW -> intArrayOf(R.attr.sns_statePending)
                State.GREEN -> intArrayOf(R.attr.sns_stateApproved)
            },
            Color.MAGENTA
        ), 255
    )

    private fun getHalfCornersWidth(): Int {
        return (cornersWidth / 2).toInt()
    }

    /**
     * Pending, approved and rejected use the resolver color if there is one, otherwise the
     * attribute list's color for that state. The init state is always white. Each spec holds a
     * single attribute, so a one-attribute query in `getColor` matches exactly one entry.
     */
    private fun loadStateFrameColors(): ColorStateList {
        val pendingColor = ColorElementResolver.resolve(this, SNSColorElement.CONTENT_WARNING)
            ?: stateFrameColors.getColorForState(
                intArrayOf(R.attr.sns_statePending),
                Color.MAGENTA
            )
        val approvedColor = ColorElementResolver.resolve(this, SNSColorElement.CONTENT_SUCCESS)
            ?: stateFrameColors.getColorForState(
                intArrayOf(R.attr.sns_stateApproved),
                Color.MAGENTA
            )
        val rejectedColor = ColorElementResolver.resolve(this, SNSColorElement.CONTENT_CRITICAL)
            ?: stateFrameColors.getColorForState(
                intArrayOf(R.attr.sns_stateRejected),
                Color.MAGENTA
            )

        return ColorStateList(
            arrayOf(
                intArrayOf(R.attr.sns_statePending),
                intArrayOf(R.attr.sns_stateApproved),
                intArrayOf(R.attr.sns_stateRejected),
                intArrayOf(R.attr.sns_stateInit)
            ),
            intArrayOf(
                pendingColor,
                approvedColor,
                rejectedColor,
                Color.WHITE
            )
        )
    }

    /**
     * The view is expanded by half the stroke on every side of the preview. For example, with a
     * width of 4 the inset is 2, and a preview at (10,20) sized 300x400 gives margins 8,18 and a
     * size of 304x404.
     */
    private fun updateConstraintsToMatchPreview() {
        val preview = boundPreview ?: return
        val cornersInset = getHalfCornersWidth()
        val lp = layoutParams as? ConstraintLayout.LayoutParams ?: return

        val newLeft = preview.left - cornersInset
        val newTop = preview.top - cornersInset
        val newWidth = preview.width + cornersInset * 2
        val newHeight = preview.height + cornersInset * 2

        // Returning early when nothing changed avoids reassigning `layoutParams`. Reassigning
        // requests a new layout, which would retrigger this path.
        if (lp.leftMargin == newLeft && lp.topMargin == newTop && lp.width == newWidth && lp.height == newHeight) return

        lp.apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = newLeft
            topMargin = newTop
            width = newWidth
            height = newHeight
        }
        layoutParams = lp
    }

    /**
     * Bind the overlay frame to a PreviewView. Sizes the frame to range around the preview and
     * stays in sync with subsequent preview layout changes. Must be used when this view is a
     * direct child of a ConstraintLayout.
     */
    fun bind(previewView: PreviewView) {
        // The listener is detached from any previously bound preview, so only the latest preview
        // drives the frame.
        boundPreview?.removeOnLayoutChangeListener(previewLayoutListener)
        boundPreview = previewView
        previewView.addOnLayoutChangeListener(previewLayoutListener)
        // This keeps the overlay drawn above the preview within the shared parent.
        bringToFront()
        // An unmeasured preview has width 0. In that case the layout listener applies the
        // constraints once the preview gets bounds.
        if (previewView.width > 0) {
            updateConstraintsToMatchPreview()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The margin and constraint logic only works with `ConstraintLayout.LayoutParams`, so any
        // other parent is rejected here.
        if (parent !is ConstraintLayout) {
            throw IllegalStateException("SNSCornersOverlayView must be a direct child of ConstraintLayout")
        }
        // A preview bound before a detach drives the frame again once it is back.
        boundPreview?.addOnLayoutChangeListener(previewLayoutListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the update listener from invalidating a detached view. The preview listener
        // is removed here and re-added in `onAttachedToWindow`.
        cancelColorAnimation()
        boundPreview?.removeOnLayoutChangeListener(previewLayoutListener)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing is skipped while fully transparent, before the first state, after a fade-out, or
        // when there is no size.
        if (cornersPaint.alpha == 0 || width == 0 || height == 0) return

        // The path is inset by half the stroke so that the outer edge of the stroke touches the
        // view bounds without being clipped.
        val halfCornersWidth = cornersWidth / 2
        val right = width - halfCornersWidth
        val bottom = height - halfCornersWidth

        cornersPath.reset()
        // Each corner starts `cornerSize + cornerRadius` from the corner along one edge. It runs
        // `cornerSize` toward the corner, curves through a quadratic of `cornerRadius`, then runs
        // `cornerSize` along the other edge. The same pattern repeats clockwise for the four
        // corners.
        cornersPath.moveTo(halfCornersWidth, halfCornersWidth + cornerSize + cornerRadius)
        cornersPath.rLineTo(0f, -cornerSize)
        cornersPath.rQuadTo(0f, -cornerRadius, cornerRadius, -cornerRadius)
        cornersPath.rLineTo(cornerSize, 0f)

        cornersPath.moveTo(right - cornerSize - cornerRadius, halfCornersWidth)
        cornersPath.rLineTo(cornerSize, 0f)
        cornersPath.rQuadTo(cornerRadius, 0f, cornerRadius, cornerRadius)
        cornersPath.rLineTo(0f, cornerSize)

        cornersPath.moveTo(right, bottom - cornerSize - cornerRadius)
        cornersPath.rLineTo(0f, cornerSize)
        cornersPath.rQuadTo(0f, cornerRadius, -cornerRadius, cornerRadius)
        cornersPath.rLineTo(-cornerSize, 0f)

        cornersPath.moveTo(halfCornersWidth + cornerSize + cornerRadius, bottom)
        cornersPath.rLineTo(-cornerSize, 0f)
        cornersPath.rQuadTo(-cornerRadius, 0f, -cornerRadius, -cornerRadius)
        cornersPath.rLineTo(0f, -cornerSize)

        canvas.drawPath(cornersPath, cornersPaint)
    }

    /**
     * The child is laid out at the half-stroke inset with the preview's size. This overrides its
     * `MATCH_PARENT` placement so it covers exactly the preview area, not the stroke margin.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val preview = boundPreview ?: return
        val docBounds = docBoundsView ?: return

        val inset = getHalfCornersWidth()
        docBounds.layout(
            inset, inset,
            preview.width + inset, preview.height + inset,
        )
    }

    /**
     * The child is created on the first non-null rect. A null rect before then creates nothing,
     * while a null after creation is forwarded to the child.
     */
    fun setDocRect(rect: RectF?) {
        if (docBoundsView == null && rect != null) {
            docBoundsView = SNSDocBoundsCheckResultView(context).also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }
        docBoundsView?.setDocRectF(rect)
    }
}
