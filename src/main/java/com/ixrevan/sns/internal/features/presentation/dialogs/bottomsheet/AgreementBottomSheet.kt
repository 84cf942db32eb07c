/*
 * Shows agreement text, handed in through the fragment arguments, inside a bottom sheet that opens
 * expanded. Text recognised as HTML is loaded into a web view with the header hidden. Other text
 * is formatted into a text view, and its links are forwarded to the host activity when that
 * activity implements AgreementListener. Analytics records the screen when the sheet is shown, the
 * close-button tap and every dismissal, all tagged with the resolved screen type. Horizontal
 * padding comes from the current theme's screen margin.
 */
package com.ixrevan.sns.internal.features.presentation.dialogs.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.databinding.AgreementBottomSheetBinding
import com.ixrevan.sns.internal.core.analytics.AnalyticsTracker
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.AgreementListener
import com.ixrevan.sns.internal.core.common.DebugSettings
import com.ixrevan.sns.internal.core.common.FragmentTypeResolver
import com.ixrevan.sns.internal.core.common.HtmlFormatter
import com.ixrevan.sns.internal.core.common.TextLinkBinder
import com.ixrevan.sns.internal.core.common.TextUtils

/**
 * Shows agreement text in following cases:
 * - agreement text is in HTML format
 * - agreement text is simple text
 */
internal class AgreementBottomSheet : BottomSheetDialogFragment() {

    /**
     * Resolved lazily on first use, falling back to TYPE_UNKNOWN when the resolver returns null.
     */
    private val screenType by lazy {
        FragmentTypeResolver.resolve(this) ?: "TYPE_UNKNOWN"
    }
    private val analytics by lazy { AnalyticsTracker(Screen.AgreementScreen, screenType) }

    /**
     * Set in onCreateView and cleared in onDestroyView so no view is held after it is destroyed;
     * this is why the calls on it are null-safe throughout.
     */
    private var binding: AgreementBottomSheetBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The sheet view can only be looked up once the dialog is showing, so expansion waits
            // for this listener.
            setOnShowListener { onShown(it as BottomSheetDialog) }
        }
    }

    // Dismissal is tracked for every way of closing, including the back button and tapping
    // outside, not only the close button. The dialog's own dismiss listener is the fragment's.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        analytics.trackDismissed(Screen.AgreementScreen, screenType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AgreementBottomSheetBinding.inflate(inflater, container, false).also { binding = it }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.toolbar?.let(::setupToolbar)

        // With no ARGS_DATA neither branch runs and no text is shown.
        arguments?.getString(ARGS_DATA)?.let { data ->
            if (TextUtils.isHtml(data)) {
                binding?.headerView?.isVisible = false
                // Loaded with a null base URL and explicit UTF-8 encoding; the HTML string is
                // rendered as given.
                binding?.webView?.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
            } else {
                binding?.contentContainer?.isVisible = false

                binding?.textView?.let { it.text = HtmlFormatter.format(data, requireContext()) }

                binding?.textView?.let {
                    // Link clicks are dropped when the activity is not an AgreementListener.
                    TextLinkBinder.bindLinks(it) { link ->
                        findListener()?.onLinkClicked(link)
                    }
                }
            }
        }

        // elements styles
        MetricElementResolver.currentTheme()?.let { theme ->
            MetricElementResolver.resolveMetric(theme, SNSMetricElement.SCREEN_HORIZONTAL_MARGIN)
                ?.let { screenHorizontalMargin ->
                    val horizontalMargin = screenHorizontalMargin.toInt()
                    // The metric is truncated by toInt, so 16.7 becomes 16; top and bottom padding
                    // stay as they were.
                    binding?.contentContainer?.updatePadding(
                        left = horizontalMargin,
                        right = horizontalMargin
                    )
                }
        }
    }

    private fun setupToolbar(toolbarView: SNSToolbarView) = with(toolbarView) {
        val themedContext = requireContext()
        // An icon from DebugSettings.iconHandler is used first; the bundled close drawable is used
        // only when the handler returns null.
        setCloseButtonDrawable(
            DebugSettings.iconHandler.onResolveIcon(themedContext, SNSIconHandler.SNSCommonIcons.CLOSE.imageName)
                ?: ResourcesCompat.getDrawable(
                    themedContext.resources,
                    R.drawable.sns_ic_close,
                    themedContext.theme
                )
        )
        setOnCloseButtonClickListener {
            // When the close button is used, both this click and the dismissal in onDismiss are
            // tracked.
            analytics.trackClick(Screen.AgreementScreen, screenType, Control.CloseButton)
            dismiss()
        }
    }

    private fun onShown(dialog: BottomSheetDialog) {
        // If the sheet container is not found, the sheet keeps its default state and the show
        // event is not tracked.
        val sheet =
            dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
        analytics.track(Screen.AgreementScreen, screenType)
    }

    private fun findListener(): AgreementListener? {
        return activity as? AgreementListener
    }

    companion object {

        private const val ARGS_DATA = "ARGS_DATA"

        /**
         * The text goes into the arguments so it is restored when the fragment is recreated.
         */
        fun newInstance(data: String): AgreementBottomSheet {
            return AgreementBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARGS_DATA, data)
                }
            }
        }
    }
}
