package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a photo turned by [imageRotation] degrees clockwise; null until the photo is turned.
 */
class SNSRotationImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    var imageRotation: Int? = null
        private set(value) {
            field = value
            // Null shows the photo unturned.
            rotation = (value ?: 0).toFloat()
        }

    fun setImageBitmapWithRotation(bitmap: Bitmap?, rotation: Int) {
        setImageBitmap(bitmap)
        // This rotation is the parameter, not the view's own property.
        imageRotation = rotation
    }

    /** Turns the photo a quarter counter-clockwise. */
    fun rotateCCW() {
        // A quarter counter-clockwise is three quarters clockwise: 0 becomes 270, 90 becomes 0.
        imageRotation = ((imageRotation ?: 0) + 270) % 360
    }
}
