/*
 * Shows a title item's title and description in an inflated title row, and ignores items of any
 * other kind.
 */
package com.ixrevan.sns.internal.features.presentation.sumsubid.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.adapter.BaseViewHolder
import com.ixrevan.sns.databinding.SumsubIdTitleItemBinding
import com.ixrevan.sns.internal.features.presentation.sumsubid.SNSSumsubIdDocumentItem

internal class SumsubIdTitleViewHolder(view: View) : BaseViewHolder<SNSSumsubIdDocumentItem>(view) {

    companion object Factory {
        /**
         * Inflates the title layout by resource id without attaching it; the binding field below
         * is bound to that view.
         */
        fun create(parent: ViewGroup): SumsubIdTitleViewHolder {
            return SumsubIdTitleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.sns_sumsubid_adapter_item_title, parent, false)
            )
        }
    }

    private val binding: SumsubIdTitleItemBinding = SumsubIdTitleItemBinding.bind(view)

    override fun bind(item: SNSSumsubIdDocumentItem, position: Int) {
        if (item !is SNSSumsubIdDocumentItem.SumsubIdTitleItem) {
            return
        }
        binding.title.text = item.title
        binding.description.text = item.description
    }
}
