package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import com.ixrevan.sns.R

/**
 * The SDK's text field, styled by sns_TextInputLayoutStyle of the theme.
 */
open class SNSTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sns_TextInputLayoutStyle,
    defStyleRes: Int = R.style.Widget_SNSTextInputLayout,
) : TextInputLayout(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr)
