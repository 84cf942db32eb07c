/*
 * Gives typed access to the hint and result texts of layout sns_fragment_eid. bind resolves both
 * by id once, and getRoot returns the view it was given.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_eid, by id.
 */
class SnsFragmentEidBinding private constructor(private val root: View, val hint: TextView, val result: TextView) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentEidBinding =
            bind(inflater.inflate(R.layout.sns_fragment_eid, parent, attachToParent))

        /**
         * A view missing either id makes requireViewById throw IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentEidBinding =
            SnsFragmentEidBinding(view, view.requireViewById(R.id.hint), view.requireViewById(R.id.result))
    }
}
