/*
 * Fills a shared bottom sheet with a warning icon, a title and one button, shows it, and reports
 * when it is hidden. The icon is tinted with the theme's critical content color for light or dark
 * mode. If there are no theme metrics or no color, the drawable keeps its own tint. The button
 * only hides the sheet, and the hide reaches onHidden through the sheet's state callback.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.content.res.ColorStateList
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.databinding.SnsWarningBottomSheetBinding
import com.ixrevan.sns.internal.core.common.setOnClick

internal class WarningBottomSheet(
    private val bottomSheet: SNSCommonBottomSheetView,
    private val onHidden: () -> Unit,
) {

    /**
     * Shows the warning in the bottom sheet; [onHidden] runs once the sheet is hidden.
     */
    fun show(
        title: CharSequence?,
        buttonText: CharSequence?,
    ) {
        // Each call inflates the layout again into the sheet, so every show starts from fresh
        // views.
        val binding = SnsWarningBottomSheetBinding.bind(bottomSheet.inflate(R.layout.sns_warning_bottom_sheet))

        binding.icon.setImageDrawable(
            bottomSheet.context.iconDrawable(SNSIconHandler.SNSCommonIcons.WARNING_OUTLINE.imageName)
        )

        MetricElementResolver.currentTheme()?.let { metrics ->
            ColorElementResolver.isDarkTheme(bottomSheet).let { isDark ->
                MetricElementResolver.resolveColor(metrics, SNSColorElement.CONTENT_CRITICAL, isDark)?.let {
                    binding.icon.imageTintList = ColorStateList.valueOf(it)
                }
            }
        }

        binding.title.text = title
        binding.button.text = buttonText
        binding.button.setOnClick { bottomSheet.hide() }
        // The callback fires with false when the sheet hides, and only then does onHidden run.
        bottomSheet.setStateCallback {
            if (!it) onHidden.invoke()
        }
        // Touches outside cannot dismiss the sheet, so it closes only when the button is tapped.
        bottomSheet.setDismissOnTouchOutside(false)
        bottomSheet.show()
    }
}
