/*
 * Gives typed access to the title, the subtitle and the LinearLayout of contacts in layout
 * sns_fragment_support. inflate builds the tree, and bind resolves the three views by id once.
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
 * The views of layout sns_fragment_support, by id.
 */
class SnsFragmentSupportBinding private constructor(
    private val root: View,
    val title: TextView,
    val subtitle: TextView,
    val contacts: LinearLayout,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentSupportBinding =
            bind(inflater.inflate(R.layout.sns_fragment_support, parent, attachToParent))

        /**
         * The arguments follow constructor order; a missing id throws IllegalArgumentException
         * from requireViewById.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentSupportBinding =
            SnsFragmentSupportBinding(view, view.requireViewById(R.id.title), view.requireViewById(R.id.subtitle), view.requireViewById(R.id.contacts))
    }
}
