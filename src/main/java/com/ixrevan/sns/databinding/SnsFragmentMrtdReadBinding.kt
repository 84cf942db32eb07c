/*
 * Gives typed access to the title, progress bar and status text of layout sns_fragment_mrtd_read.
 * inflate builds the tree, and bind resolves the three views by id once.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_mrtd_read, by id.
 */
class SnsFragmentMrtdReadBinding private constructor(
    private val root: View,
    val title: TextView,
    val progress: ProgressBar,
    val status: TextView,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentMrtdReadBinding =
            bind(inflater.inflate(R.layout.sns_fragment_mrtd_read, parent, attachToParent))

        /**
         * requireViewById throws IllegalArgumentException for any missing id, so an incomplete
         * layout fails at bind time.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentMrtdReadBinding = SnsFragmentMrtdReadBinding(
            view, view.requireViewById(R.id.title), view.requireViewById(R.id.progress), view.requireViewById(R.id.status),
        )
    }
}
