/*
 * Gives typed access to the liveness layout: a CameraX PreviewView, an ImageView, a hint text, a
 * progress bar and a try-again button. inflate creates the tree, bind finds all five views once,
 * and getRoot returns the bound view.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_fragment_liveness, by id.
 */
class SnsFragmentLivenessBinding private constructor(
    private val root: View,
    val preview: PreviewView,
    val processingImage: ImageView,
    val hint: TextView,
    val progress: ProgressBar,
    val tryAgainButton: Button,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentLivenessBinding =
            bind(inflater.inflate(R.layout.sns_fragment_liveness, parent, attachToParent))

        /**
         * The lookups run in constructor order. A missing id, or a view of another type under an
         * id (such as something other than a PreviewView under R.id.preview), fails here rather
         * than at first use.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentLivenessBinding = SnsFragmentLivenessBinding(
            view, view.requireViewById(R.id.preview), view.requireViewById(R.id.processingImage), view.requireViewById(R.id.hint),
            view.requireViewById(R.id.progress), view.requireViewById(R.id.tryAgainButton),
        )
    }
}
