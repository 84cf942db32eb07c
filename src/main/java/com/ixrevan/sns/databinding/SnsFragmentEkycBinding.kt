/*
 * Gives typed access to the title, the message and the LinearLayout of countries in layout
 * sns_fragment_ekyc. inflate builds the tree, and bind finds the three views once.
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
 * The views of layout sns_fragment_ekyc, by id.
 */
class SnsFragmentEkycBinding private constructor(
    private val root: View,
    val title: TextView,
    val message: TextView,
    val countries: LinearLayout,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentEkycBinding =
            bind(inflater.inflate(R.layout.sns_fragment_ekyc, parent, attachToParent))

        /**
         * The positional arguments must match the constructor order: root, title, message,
         * countries. Each lookup throws if its id is absent.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentEkycBinding = SnsFragmentEkycBinding(
            view, view.requireViewById(R.id.title), view.requireViewById(R.id.message), view.requireViewById(R.id.countries),
        )
    }
}
