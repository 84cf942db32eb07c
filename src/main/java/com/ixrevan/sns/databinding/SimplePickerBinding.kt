/*
 * Gives typed access to the picker screen of layout simple_picker: a toolbar, a search input, a
 * RecyclerView list, a slot for extra content and a confirm button. inflate creates the tree, and
 * bind resolves the five views by id once, so code that fills the list or handles confirm uses the
 * fields directly.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSTextInputLayout
import com.ixrevan.sns.core.widget.SNSToolbarView

/**
 * The views of layout simple_picker, by id.
 */
class SimplePickerBinding private constructor(
    private val rootView: View,
    val toolbar: SNSToolbarView,
    val search: SNSTextInputLayout,
    val list: RecyclerView,
    val extraContent: View,
    val confirmButton: Button,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SimplePickerBinding =
            bind(inflater.inflate(R.layout.simple_picker, parent, attachToParent))

        /**
         * Throws IllegalArgumentException from requireViewById if any of the five ids is missing.
         */
        @JvmStatic
        fun bind(view: View): SimplePickerBinding = SimplePickerBinding(
            view,
            view.requireViewById(R.id.toolbar),
            view.requireViewById(R.id.search),
            view.requireViewById(R.id.list),
            view.requireViewById(R.id.extraContent),
            view.requireViewById(R.id.confirmButton),
        )
    }
}
