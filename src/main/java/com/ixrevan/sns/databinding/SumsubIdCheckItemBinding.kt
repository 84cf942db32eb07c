/*
 * Gives typed access to the card, title and description of one sns_sumsubid_adapter_item_check
 * row. inflate builds the row, and bind finds the three views once, so they can be filled without
 * repeated lookups.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrevan.sns.core.widget.SNSCardView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_sumsubid_adapter_item_check, by id.
 */
class SumsubIdCheckItemBinding private constructor(
    private val rootView: View,
    val card: SNSCardView,
    val title: TextView,
    val description: TextView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SumsubIdCheckItemBinding =
            bind(inflater.inflate(R.layout.sns_sumsubid_adapter_item_check, parent, attachToParent))

        /**
         * The row view is kept as root; any missing id throws IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SumsubIdCheckItemBinding = SumsubIdCheckItemBinding(
            view,
            view.requireViewById(R.id.card),
            view.requireViewById(R.id.title),
            view.requireViewById(R.id.description),
        )
    }
}
