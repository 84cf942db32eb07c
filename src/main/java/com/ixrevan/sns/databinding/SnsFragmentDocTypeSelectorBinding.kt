/*
 * Gives typed access to the title, the country text and the LinearLayout of types in layout
 * sns_fragment_doc_type_selector. inflate creates the tree, bind finds the three views once, and
 * getRoot returns the bound view.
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
 * The views of layout sns_fragment_doc_type_selector, by id.
 */
class SnsFragmentDocTypeSelectorBinding private constructor(
    private val root: View,
    val title: TextView,
    val country: TextView,
    val types: LinearLayout,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentDocTypeSelectorBinding =
            bind(inflater.inflate(R.layout.sns_fragment_doc_type_selector, parent, attachToParent))

        /**
         * The arguments follow constructor order: root, then title, country and types.
         * requireViewById throws if any id is missing.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentDocTypeSelectorBinding = SnsFragmentDocTypeSelectorBinding(
            view, view.requireViewById(R.id.title), view.requireViewById(R.id.country), view.requireViewById(R.id.types),
        )
    }
}
