/*
 * Leaves a gap of height px below each row in getItemOffsets, then onDraw paints a rectangle of
 * the same height into that gap, from the left inset to the right inset inside the list's padding.
 * Both methods use isLast, so the last row gets neither a gap nor a line.
 */
package com.ixrevan.sns.core.presentation.base.adapter.decorator

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of [height] px in [color] under every row but the last, inset by [left] and [right] px.
 */
class SeparatorItemDecoration(
    private val left: Float,
    private val right: Float,
    private val height: Float,
    color: Int,
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap is height cut to a whole number: 1.5f leaves 1 px of space, while onDraw paints
        // 1.5 px.
        if (!isLast(view, parent)) outRect.bottom = height.toInt()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val top = child.bottom.toFloat()
            canvas.drawRect(parent.paddingLeft + left, top, parent.width - parent.paddingRight - right, top + height, paint)
        }
    }

    /**
     * With no adapter the count is taken as 0, so only a view at NO_POSITION (-1), such as one
     * being removed, counts as last.
     */
    private fun isLast(view: View, parent: RecyclerView): Boolean =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
}
