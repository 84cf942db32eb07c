/*
 * Gives typed access to the title and description texts of one sns_sumsubid_adapter_item_title
 * row. inflate builds the row, bind finds both views once, and getRoot returns the row.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_sumsubid_adapter_item_title, by id.
 */
class SumsubIdTitleItemBinding private constructor(
    private val rootView: View,
    val title: TextView,
    val description: TextView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SumsubIdTitleItemBinding =
            bind(inflater.inflate(R.layout.sns_sumsubid_adapter_item_title, parent, attachToParent))

        /**
         * A row missing either id makes requireViewById throw IllegalArgumentException.
         */
        @JvmStatic
        fun bind(view: View): SumsubIdTitleItemBinding = SumsubIdTitleItemBinding(
            view,
            view.requireViewById(R.id.title),
            view.requireViewById(R.id.description),
        )
    }
}
