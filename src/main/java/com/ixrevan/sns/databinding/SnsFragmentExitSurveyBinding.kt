/*
 * Gives typed access to the exit survey layout: a title, a LinearLayout of options, a message, and
 * the continue and skip buttons. inflate creates the tree, and bind resolves all five views by id
 * once; getRoot returns the view passed to bind.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_exit_survey, by id.
 */
class SnsFragmentExitSurveyBinding private constructor(
    private val root: View,
    val title: TextView,
    val options: LinearLayout,
    val message: TextView,
    val continueButton: Button,
    val skipButton: Button,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentExitSurveyBinding =
            bind(inflater.inflate(R.layout.sns_fragment_exit_survey, parent, attachToParent))

        /**
         * The lookups run in constructor order. Any missing id makes requireViewById throw
         * IllegalArgumentException before a binding exists.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentExitSurveyBinding = SnsFragmentExitSurveyBinding(
            view,
            view.requireViewById(R.id.title),
            view.requireViewById(R.id.options),
            view.requireViewById(R.id.message),
            view.requireViewById(R.id.continueButton),
            view.requireViewById(R.id.skipButton),
        )
    }
}
