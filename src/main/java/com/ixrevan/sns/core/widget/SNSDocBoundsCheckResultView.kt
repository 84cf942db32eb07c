package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.ixrevan.sns.R

/**
 * Outlines where the document was found in the camera frame, in this view's coordinates; nothing while there is
 * no rect.
 */
class SNSDocBoundsCheckResultView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = context.getColor(R.color.sns_warning)
        // Half the width of the frame corners.
        strokeWidth = resources.getDimension(R.dimen.sns_frame_corners_width) / 2
    }

    /**
     * Changed only through setDocRectF, which also redraws.
     */
    var docRect: RectF? = null
        private set

    fun setDocRectF(rect: RectF?) {
        docRect = rect
        // A null rect clears the outline on the next draw.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        docRect?.let { canvas.drawRect(it, paint) }
    }
}
