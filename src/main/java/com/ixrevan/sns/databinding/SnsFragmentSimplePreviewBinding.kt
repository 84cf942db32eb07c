/*
 * Gives typed access to layout sns_fragment_simple_preview: a toolbar, a rotating photo view, a
 * warning icon and text, and two buttons. Unlike the other bindings, its root is not the view
 * handed to bind but the LinearLayout found under R.id.container, and getRoot returns that view.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSRotationImageView
import com.ixrevan.sns.core.widget.SNSToolbarView

/**
 * The views of layout sns_fragment_simple_preview, by id.
 */
class SnsFragmentSimplePreviewBinding private constructor(
    val container: LinearLayout,
    val toolbar: SNSToolbarView,
    val photoView: SNSRotationImageView,
    val warningIcon: ImageView,
    val warningText: TextView,
    val primaryButton: Button,
    val secondaryButton: Button,
) : ViewBinding {

    /**
     * Returns the container found by id. This is the view given to bind only if that view itself
     * carries the container id.
     */
    override fun getRoot(): View = container

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SnsFragmentSimplePreviewBinding =
            bind(inflater.inflate(R.layout.sns_fragment_simple_preview, parent, attachToParent))

        /**
         * Explicit type arguments fix each lookup's type. The view passed in is only searched, not
         * stored, and any missing id throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SnsFragmentSimplePreviewBinding = SnsFragmentSimplePreviewBinding(
            view.requireViewById<LinearLayout>(R.id.container),
            view.requireViewById<SNSToolbarView>(R.id.toolbar),
            view.requireViewById<SNSRotationImageView>(R.id.photoView),
            view.requireViewById<ImageView>(R.id.warningIcon),
            view.requireViewById<TextView>(R.id.warningText),
            view.requireViewById<Button>(R.id.primaryButton),
            view.requireViewById<Button>(R.id.secondaryButton),
        )
    }
}
