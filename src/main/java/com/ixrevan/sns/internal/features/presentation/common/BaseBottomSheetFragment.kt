/*
 * Base for full-height bottom-sheet pickers that inflate the shared SimplePickerBinding layout and
 * style themselves from the current SNS theme. onCreateDialog registers a show listener, and only
 * when the dialog is shown does onDialogShow stretch the sheet to the screen height, expand it and
 * apply the themed background and corner radius. Helpers are provided to theme a toolbar close
 * icon, a search field and a list separator. When no theme or icon resolves, each falls back to
 * bundled resources. binding is live only between onCreateView and onDestroyView.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.AppContainerHolder
import com.ixrevan.sns.core.presentation.base.adapter.decorator.SeparatorItemDecoration
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.presentation.helper.applyTextStyle
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.theme.SNSTypographyElement
import com.ixrevan.sns.core.widget.SNSTextInputLayout
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.databinding.SimplePickerBinding
import com.ixrevan.sns.internal.core.common.DebugSettings
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import kotlinx.coroutines.launch

internal abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Holds the inflated layout between onCreateView and onDestroyView and is null otherwise;
     * applyBottomSheetStyle reads it through a safe call, so styling with no view leaves the
     * content background untouched.
     */
    var binding: SimplePickerBinding? = null

    companion object {
        /**
         * Sizing runs before styling. The cast fails if the dialog is not a BottomSheetDialog.
         */
        fun onDialogShow(fragment: BaseBottomSheetFragment, dialog: DialogInterface) {
            (dialog as BottomSheetDialog).apply {
                fragment.expandToFullHeight(this)
                fragment.applyBottomSheetStyle(this)
            }
        }
    }

    /**
     * Reads the full display height in pixels from the activity's default display, so the fragment
     * must be attached to an activity.
     */
    fun getScreenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    fun expandToFullHeight(bottomSheetDialog: BottomSheetDialog) {
        // Requires the Material bottom-sheet container in the dialog's views; if it is absent the
        // non-null assertion throws.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams

        val screenHeight = getScreenHeight()
        // The sheet gets the whole screen height, e.g. 2400 px on a 2400 px display, and is then
        // set expanded so it opens at that height.
        layoutParams?.height = screenHeight

        bottomSheet.layoutParams = layoutParams

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun applyBottomSheetStyle(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!

        // Apply styles from theme
        val backgroundColor = resolveBackgroundColor(bottomSheet)

        // With no current theme or no resolved color, the sheet keeps the background the dialog
        // built.
        backgroundColor?.also {
            // Only a MaterialShapeDrawable background gets the themed radius and fill; any other
            // background is made transparent and the resolved color goes unused.
            val shapeDrawable = bottomSheet.background as? MaterialShapeDrawable
            if (shapeDrawable != null) {
                MetricElementResolver.currentTheme()?.also { theme ->
                    // Apply corner radius
                    val cornerRadius = MetricElementResolver.resolveMetric(theme, SNSMetricElement.BOTTOM_SHEET_CORNER_RADIUS)
                    cornerRadius?.also { shapeDrawable.setCornerSize(it) }
                }
                // Set background color
                shapeDrawable.fillColor = ColorStateList.valueOf(backgroundColor)
                // Let the sheet's shape drawable show through the content
                binding?.root?.background = null
            } else {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing and styling wait until the dialog is shown, when the bottom-sheet container can
        // be found among the dialog's views.
        dialog.setOnShowListener { onDialogShow(this, it) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the returned root becomes the fragment's
        // view.
        binding = SimplePickerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to a destroyed view.
        binding = null
    }

    fun setupToolbarCloseIcon(view: SNSToolbarView) {
        val ctx = requireContext()
        // An icon from the configured icon handler takes priority; otherwise the bundled close
        // drawable is used.
        val icon = DebugSettings.iconHandler.onResolveIcon(ctx, SNSIconHandler.SNSCommonIcons.CLOSE.imageName)
            ?: ResourcesCompat.getDrawable(ctx.resources, R.drawable.sns_ic_close, ctx.theme)
        view.setCloseButtonDrawable(icon)
    }

    fun setupSearchField(view: SNSTextInputLayout) {
        val ctx = requireContext()
        val icon = DebugSettings.iconHandler.onResolveIcon(ctx, SNSIconHandler.SNSCommonIcons.SEARCH.imageName)
            ?: ResourcesCompat.getDrawable(ctx.resources, R.drawable.sns_ic_search, ctx.theme)
        view.setStartIconDrawable(icon)

        // Apply theme colors to hint text
        val hintColor = MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveColor(theme, SNSColorElement.FIELD_PLACEHOLDER, ColorElementResolver.isDarkTheme(view))
        }
        // Without a current theme or resolved color, the hint keeps its default color.
        hintColor?.also { view.editText?.setHintTextColor(it) }

        view.editText?.also {
            it.applyTextStyle(SNSTypographyElement.SUBTITLE2, SNSColorElement.FIELD_CONTENT)
        }

        // Load dynamic configuration for search placeholder
        lifecycleScope.launch {
            val dynamicConfig = loadDynamicConfig()
            val searchPlaceholder = dynamicConfig?.getString("sns_countries_search_placeholder")
            view.editText?.hint = searchPlaceholder
        }
    }

    suspend fun loadDynamicConfig(): DynamicRepository.DynamicStrings? {
        // Returns null rather than failing when the activity is not an AppContainerHolder or has
        // no container; a null repository or config also yields null.
        val appContainerHolder = requireActivity() as? AppContainerHolder ?: return null
        val appContainer = appContainerHolder.getAppContainer() ?: return null
        val config = appContainer.dynamicRepository?.getConfig()
        return config?.strings
    }

    fun addSeparatorDecoration(view: RecyclerView) {
        val theme = MetricElementResolver.currentTheme()

        // Each separator value uses the theme's value when a theme exists and resolves it, else
        // the resource default; e.g. with no theme, height is sns_list_separator_height_default in
        // pixels and both margins are sns_margin_medium.
        val separatorColor = theme?.let { resolvedTheme ->
            MetricElementResolver.resolveColor(resolvedTheme, SNSColorElement.LIST_SEPARATOR, ColorElementResolver.isDarkTheme(view))
        } ?: ContextCompat.getColor(view.context, R.color.sns_listSeparator)

        val separatorHeight = theme?.let { resolvedTheme ->
            MetricElementResolver.resolveMetric(resolvedTheme, SNSMetricElement.LIST_SEPARATOR_HEIGHT)
        } ?: view.resources.getDimensionPixelSize(R.dimen.sns_list_separator_height_default).toFloat()

        val marginLeft = theme?.let { resolvedTheme ->
            MetricElementResolver.resolveMetric(resolvedTheme, SNSMetricElement.LIST_SEPARATOR_MARGIN_LEFT)
        } ?: view.resources.getDimensionPixelSize(R.dimen.sns_margin_medium).toFloat()

        val marginRight = theme?.let { resolvedTheme ->
            MetricElementResolver.resolveMetric(resolvedTheme, SNSMetricElement.LIST_SEPARATOR_MARGIN_RIGHT)
        } ?: view.resources.getDimensionPixelSize(R.dimen.sns_margin_medium).toFloat()

        view.addItemDecoration(SeparatorItemDecoration(marginLeft, marginRight, separatorHeight, separatorColor))
    }

    /**
     * Null when no theme is current; the given view decides whether the dark or light color
     * variant is resolved.
     */
    fun resolveBackgroundColor(rootView: View): Int? {
        return MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveColor(theme, SNSColorElement.BOTTOM_SHEET_BACKGROUND, ColorElementResolver.isDarkTheme(rootView))
        }
    }
}
