/*
 * A horizontal divider with a centred label, inflated from its view binding. At construction it
 * takes the line color and line thickness from the current theme through MetricElementResolver. If
 * there is no theme, or a lookup returns null, that step is skipped and the layout's defaults
 * stay. setText shows the label only when there is text.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.databinding.SNSDividerWithTextViewBinding

class SNSDividerWithTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = SNSDividerWithTextViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The color is resolved as CONTENT_WEAK for the view's dark or light mode and applied to
        // both lines.
        MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveColor(theme, SNSColorElement.CONTENT_WEAK, ColorElementResolver.isDarkTheme(this))
        }?.let { color ->
            binding.left.setBackgroundColor(color)
            binding.right.setBackgroundColor(color)
        }
        MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveMetric(theme, SNSMetricElement.LIST_SEPARATOR_HEIGHT)
        }?.let {
            // The metric is truncated to whole pixels, so 1.5 becomes 1. Setting it in init takes
            // effect before the first layout pass.
            val height = it.toInt()
            binding.left.layoutParams.height = height
            binding.right.layoutParams.height = height
        }
    }

    fun setText(text: CharSequence?) {
        // Null or empty text hides the label, leaving only the two lines.
        binding.text.isVisible = !text.isNullOrEmpty()
        binding.text.text = text
    }
}
