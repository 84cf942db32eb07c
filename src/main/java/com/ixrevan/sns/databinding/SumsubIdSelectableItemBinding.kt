/*
 * Gives typed access to the radio button of one sns_sumsubid_adapter_item_selectable row, resolved
 * once in bind; getRoot returns the row view.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R

/**
 * The views of layout sns_sumsubid_adapter_item_selectable, by id.
 */
class SumsubIdSelectableItemBinding private constructor(
    private val rootView: View,
    val radio: RadioButton,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SumsubIdSelectableItemBinding =
            bind(inflater.inflate(R.layout.sns_sumsubid_adapter_item_selectable, parent, attachToParent))

        /**
         * requireViewById throws IllegalArgumentException if the row has no R.id.radio, and a
         * ClassCastException follows if that view is not a RadioButton.
         */
        @JvmStatic
        fun bind(view: View): SumsubIdSelectableItemBinding = SumsubIdSelectableItemBinding(
            view,
            view.requireViewById(R.id.radio),
        )
    }
}
