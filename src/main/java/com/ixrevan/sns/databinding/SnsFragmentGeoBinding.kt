/*
 * Gives typed access to layout sns_fragment_geo: a progress bar, title, subtitle and description
 * texts, a LinearLayout of fields and one button. inflate produces the tree, and bind resolves the
 * six views by id in one pass, so a caller holding the binding never searches the tree itself.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_geo, by id.
 */
class SnsFragmentGeoBinding private constructor(
    private val root: View,
    val progress: ProgressBar,
    val title: TextView,
    val subtitle: TextView,
    val description: TextView,
    val fields: LinearLayout,
    val button: Button,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentGeoBinding =
            bind(inflater.inflate(R.layout.sns_fragment_geo, parent, attachToParent))

        /**
         * Throws IllegalArgumentException from requireViewById if any of the six ids is missing.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentGeoBinding = SnsFragmentGeoBinding(
            view,
            view.requireViewById(R.id.progress),
            view.requireViewById(R.id.title),
            view.requireViewById(R.id.subtitle),
            view.requireViewById(R.id.description),
            view.requireViewById(R.id.fields),
            view.requireViewById(R.id.button),
        )
    }
}
