/*
 * Gives typed access to the single label of a simple_picker_item row. The label is found once in
 * bind, so the row's text can be set without repeated lookups.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout simple_picker_item, by id.
 */
class SimplePickerItemBinding private constructor(
    private val rootView: View,
    val label: TextView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SimplePickerItemBinding =
            bind(inflater.inflate(R.layout.simple_picker_item, parent, attachToParent))

        /**
         * The row view itself is kept as root; a missing label id throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SimplePickerItemBinding = SimplePickerItemBinding(
            view,
            view.requireViewById(R.id.label),
        )
    }
}
