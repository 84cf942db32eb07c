/*
 * Gives typed access to the toolbar, header, web view, content container and text view of the
 * agreement_bottom_sheet layout. inflate creates the layout and passes the result to bind, which
 * does every id lookup once; after that, callers use the fields and getRoot instead of searching
 * the tree again.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSToolbarView

/**
 * The views of layout agreement_bottom_sheet, by id.
 */
class AgreementBottomSheetBinding private constructor(
    private val rootView: View,
    val toolbar: SNSToolbarView,
    val headerView: View,
    val webView: WebView,
    val contentContainer: ViewGroup,
    val textView: TextView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AgreementBottomSheetBinding =
            bind(inflater.inflate(R.layout.agreement_bottom_sheet, parent, attachToParent))

        /**
         * Fails fast: requireViewById throws IllegalArgumentException if any of the five ids is
         * absent from the view and its descendants, so an incomplete layout never yields a
         * binding.
         */
        @JvmStatic
        fun bind(view: View): AgreementBottomSheetBinding = AgreementBottomSheetBinding(
            view,
            view.requireViewById(R.id.toolbar),
            view.requireViewById(R.id.headerView),
            view.requireViewById(R.id.webView),
            view.requireViewById(R.id.contentContainer),
            view.requireViewById(R.id.textView),
        )
    }
}
