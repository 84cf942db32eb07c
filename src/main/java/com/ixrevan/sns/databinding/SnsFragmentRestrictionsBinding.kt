/*
 * Gives typed access to the title and message texts of layout sns_fragment_restrictions. inflate
 * creates the tree, and bind finds both views once.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_restrictions, by id.
 */
class SnsFragmentRestrictionsBinding private constructor(
    private val root: View,
    val title: TextView,
    val message: TextView,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentRestrictionsBinding =
            bind(inflater.inflate(R.layout.sns_fragment_restrictions, parent, attachToParent))

        /**
         * The bound view becomes root; a missing title or message id makes requireViewById throw
         * IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentRestrictionsBinding =
            SnsFragmentRestrictionsBinding(view, view.requireViewById(R.id.title), view.requireViewById(R.id.message))
    }
}
