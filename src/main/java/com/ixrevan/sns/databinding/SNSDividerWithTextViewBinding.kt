/*
 * Gives typed access to a divider row: two plain views on either side of a text label, under a
 * LinearLayout root. Unlike the other bindings, inflate always inflates detached and then adds the
 * view itself, so bind always receives the layout's own root.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_divider_with_text_view, by id.
 */
class SNSDividerWithTextViewBinding private constructor(
    private val rootView: LinearLayout,
    val left: View,
    val text: TextView,
    val right: View,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SNSDividerWithTextViewBinding {
            // With attachToParent false, the inflater returns the inflated root rather than
            // parent, which bind needs for its cast. parent is still passed so that its layout
            // params are used.
            val view = inflater.inflate(R.layout.sns_divider_with_text_view, parent, false)
            // With a null parent, the view stays detached whatever attachToParent says.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Casts the given view to LinearLayout, which throws ClassCastException for any other
         * root; the three children are then found by id, and a missing id throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SNSDividerWithTextViewBinding = SNSDividerWithTextViewBinding(
            view as LinearLayout,
            view.requireViewById(R.id.left),
            view.requireViewById(R.id.text),
            view.requireViewById(R.id.right),
        )
    }
}
