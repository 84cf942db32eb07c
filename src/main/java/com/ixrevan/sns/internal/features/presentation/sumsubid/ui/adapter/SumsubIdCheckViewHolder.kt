/*
 * Shows a document item as a checkable card with a title and description, and keeps the item's
 * isChecked in step with the card. Items of any other kind are ignored on bind. Only checking, not
 * unchecking, is reported to the callback, with the holder's current adapter position.
 */
package com.ixrevan.sns.internal.features.presentation.sumsubid.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.core.presentation.base.adapter.BaseViewHolder
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.databinding.SumsubIdCheckItemBinding
import com.ixrevan.sns.internal.features.presentation.sumsubid.SNSSumsubIdDocumentItem

internal class SumsubIdCheckViewHolder(
    view: View,
    private val onItemChecked: (Int, SNSSumsubIdDocumentItem) -> Unit
) : BaseViewHolder<SNSSumsubIdDocumentItem>(view) {

    private val binding: SumsubIdCheckItemBinding = SumsubIdCheckItemBinding.bind(view)

    companion object Factory {
        fun create(parent: ViewGroup, onItemChecked: (Int, SNSSumsubIdDocumentItem) -> Unit): SumsubIdCheckViewHolder {
            val binding = SumsubIdCheckItemBinding.inflate(
                /* inflater = */ LayoutInflater.from(parent.context),
                /* parent = */ parent,
                /* attachToParent = */ false
            )
            // The card style is applied once when the holder is built, not on each bind.
            binding.card.setCardStyle(SNSMetricElement.SUMSUB_ID_CARD_STYLE)
            return SumsubIdCheckViewHolder(binding.root, onItemChecked)
        }
    }

    override fun bind(item: SNSSumsubIdDocumentItem, position: Int) {
        if (item !is SNSSumsubIdDocumentItem.SumsubIdCheckItem) {
            return
        }
        binding.title.text = item.title
        binding.description.text = item.description
        with(binding.card) {
            // Clearing the listener first stops the restore of isChecked on a recycled card from
            // firing the previous item's callback.
            setOnCheckedChangeListener(null)
            isChecked = item.isChecked
            // The item is mutated directly, so its state survives scrolling; unchecking updates
            // the item but calls no callback.
            setOnCheckedChangeListener { _, isChecked ->
                item.isChecked = isChecked
                if (isChecked) {
                    onItemChecked(adapterPosition, item)
                }
            }
        }
    }
}
