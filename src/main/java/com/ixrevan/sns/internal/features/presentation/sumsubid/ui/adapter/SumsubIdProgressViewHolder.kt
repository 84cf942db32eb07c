/*
 * Inflates the progress row without attaching it to the parent, leaving that to the RecyclerView.
 */
package com.ixrevan.sns.internal.features.presentation.sumsubid.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.adapter.BaseViewHolder
import com.ixrevan.sns.internal.features.presentation.sumsubid.SNSSumsubIdDocumentItem

/**
 * A spinner row while the documents load.
 */
internal class SumsubIdProgressViewHolder(view: View) : BaseViewHolder<SNSSumsubIdDocumentItem>(view) {

    companion object Factory {
        fun create(parent: ViewGroup): SumsubIdProgressViewHolder = SumsubIdProgressViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.sns_sumsubid_adapter_item_progress, parent, false)
        )
    }

    /**
     * Items of any subtype are accepted and ignored.
     */
    override fun bind(item: SNSSumsubIdDocumentItem, position: Int) = Unit
}
