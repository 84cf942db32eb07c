/*
 * Gives typed access to the icon, title and button of layout sns_warning_bottom_sheet. There is no
 * inflate, so callers inflate the layout elsewhere and pass the view to bind.
 */
package com.ixrevan.sns.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_warning_bottom_sheet, by id.
 */
class SnsWarningBottomSheetBinding private constructor(
    private val rootView: View,
    val icon: ImageView,
    val title: TextView,
    val button: Button,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * If any of the three ids is missing, requireViewById throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SnsWarningBottomSheetBinding = SnsWarningBottomSheetBinding(
            view,
            view.requireViewById(R.id.icon),
            view.requireViewById(R.id.title),
            view.requireViewById(R.id.button),
        )
    }
}
