/*
 * A checkbox built on a context wrapped in a Material theme overlay from sns_CheckBoxStyle and
 * Widget_SNSCheckBox, then passed to ColorElementResolver.bind.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver

/**
 * defStyleRes is used only by the overlay wrap; the superclass receives defStyleAttr alone.
 */
class SNSCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sns_CheckBoxStyle,
    defStyleRes: Int = R.style.Widget_SNSCheckBox,
) : AppCompatCheckBox(
    MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes),
    attrs,
    defStyleAttr
) {

    init {
        ColorElementResolver.bind(this)
    }
}
