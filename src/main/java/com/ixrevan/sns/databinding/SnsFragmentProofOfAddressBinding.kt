/*
 * Gives typed access to the proof-of-address layout: a title and subtitle, an example title and
 * text with a button, a RecyclerView of documents, a file-formats text and a continue button.
 * inflate builds the tree, and bind resolves all eight views by id in one pass; getRoot returns
 * the view bind was given.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_proof_of_address, by id.
 */
class SnsFragmentProofOfAddressBinding private constructor(
    private val root: View,
    val title: TextView,
    val subtitle: TextView,
    val exampleTitle: TextView,
    val exampleText: TextView,
    val examplesButton: Button,
    val documents: RecyclerView,
    val fileFormats: TextView,
    val continueButton: Button,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentProofOfAddressBinding =
            bind(inflater.inflate(R.layout.sns_fragment_proof_of_address, parent, attachToParent))

        /**
         * The eight positional arguments follow constructor order, so adding a view means keeping
         * both lists in step. Any missing id throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentProofOfAddressBinding = SnsFragmentProofOfAddressBinding(
            view,
            view.requireViewById(R.id.title),
            view.requireViewById(R.id.subtitle),
            view.requireViewById(R.id.exampleTitle),
            view.requireViewById(R.id.exampleText),
            view.requireViewById(R.id.examplesButton),
            view.requireViewById(R.id.documents),
            view.requireViewById(R.id.fileFormats),
            view.requireViewById(R.id.continueButton),
        )
    }
}
