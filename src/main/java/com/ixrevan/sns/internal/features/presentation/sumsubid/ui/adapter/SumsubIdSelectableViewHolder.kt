/*
 * Binds a SumsubIdSelectableItem to a radio button and reports only the change to checked, passing
 * the holder's adapter position and the item to the callback. Items of other types leave the view
 * untouched.
 */
package com.ixrevan.sns.internal.features.presentation.sumsubid.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.core.presentation.base.adapter.BaseViewHolder
import com.ixrevan.sns.databinding.SumsubIdSelectableItemBinding
import com.ixrevan.sns.internal.features.presentation.sumsubid.SNSSumsubIdDocumentItem

/**
 * A radio row; selecting it reports to the adapter, which deselects the rest of its group.
 */
internal class SumsubIdSelectableViewHolder(
    view: View,
    private val onItemChecked: (Int, SNSSumsubIdDocumentItem) -> Unit
) : BaseViewHolder<SNSSumsubIdDocumentItem>(view) {

    private val binding: SumsubIdSelectableItemBinding = SumsubIdSelectableItemBinding.bind(view)

    companion object Factory {
        fun create(parent: ViewGroup, onItemChecked: (Int, SNSSumsubIdDocumentItem) -> Unit): SumsubIdSelectableViewHolder =
            SumsubIdSelectableViewHolder(SumsubIdSelectableItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root, onItemChecked)
    }

    override fun bind(item: SNSSumsubIdDocumentItem, position: Int) {
        if (item !is SNSSumsubIdDocumentItem.SumsubIdSelectableItem) {
            return
        }
        with(binding.radio) {
            text = item.title
            // The listener is cleared before isChecked is set, so restoring a recycled view's
            // state does not fire the previous item's callback; it is then set again for this
            // item.
            setOnCheckedChangeListener(null)
            isChecked = item.isSelected
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // adapterPosition is NO_POSITION (-1) when the holder is not bound to an
                    // adapter item.
                    onItemChecked(adapterPosition, item)
                }
            }
        }
    }
}
