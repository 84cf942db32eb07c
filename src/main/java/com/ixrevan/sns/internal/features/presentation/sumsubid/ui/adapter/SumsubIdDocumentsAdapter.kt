/*
 * Adapts the document-selection list, mapping each item kind to its view holder. On each
 * submitList it records, for every group name, the list indices of the selectable items in that
 * group. When an item is checked, the items of the same group are deselected and redrawn, except
 * the checked one, which gives single selection per group. The item is then passed to onItemClick.
 */
package com.ixrevan.sns.internal.features.presentation.sumsubid.ui.adapter

import android.view.ViewGroup
import com.ixrevan.sns.core.presentation.base.adapter.BaseAdapter
import com.ixrevan.sns.core.presentation.base.adapter.BaseViewHolder
import com.ixrevan.sns.internal.features.presentation.sumsubid.SNSSumsubIdDocumentItem

internal class SumsubIdDocumentsAdapter(
    private val onItemClick: (SNSSumsubIdDocumentItem) -> Unit
) : BaseAdapter<SNSSumsubIdDocumentItem>() {

    /**
     * Maps a group name to the indices of its selectable items in the last submitted list.
     */
    private val groupPositions: HashMap<String, ArrayList<Int>> = HashMap()

    override fun getItemViewType(position: Int): Int {
        // These view type numbers must match the cases in onCreateViewHolder, which throws for any
        // other value.
        return when (getItem(position)) {
            is SNSSumsubIdDocumentItem.SumsubIdProgressItem -> 1
            is SNSSumsubIdDocumentItem.SumsubIdCheckItem -> 2
            is SNSSumsubIdDocumentItem.SumsubIdSelectableItem -> 3
            is SNSSumsubIdDocumentItem.SumsubIdTitleItem -> 4
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<SNSSumsubIdDocumentItem>, position: Int) {
        holder.bind(getItem(position), itemCount)
    }

    /**
     * Rebuilt before super.submitList so the indices match the new list; for [title, selectable a,
     * selectable a, selectable b] it holds a -> [1, 2] and b -> [3], and items with no group are
     * left out.
     */
    override fun submitList(list: MutableList<SNSSumsubIdDocumentItem>) {
        groupPositions.clear()

        for ((index, item) in list.withIndex()) {
            if (item is SNSSumsubIdDocumentItem.SumsubIdSelectableItem) {
                item.group?.let { group ->
                    groupPositions[group] = groupPositions[group] ?: ArrayList()

                    groupPositions[group]?.add(index)
                }
            }
        }
        super.submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SNSSumsubIdDocumentItem> {

        return when (viewType) {
            1 -> SumsubIdProgressViewHolder.create(parent)
            2 -> SumsubIdCheckViewHolder.create(parent, ::onItemChecked)
            3 -> SumsubIdSelectableViewHolder.create(parent, ::onItemChecked)
            4 -> SumsubIdTitleViewHolder.create(parent)
            else -> throw IllegalStateException("Cannot create view holder for SNSSumsubIdDocumentsAdapter")
        }
    }

    /**
     * If group a holds [1, 2] and position 2 is checked, item 1 is deselected and redrawn, and
     * item 2 is marked selected but not redrawn, since its view already shows the change.
     */
    fun onItemChecked(position: Int, item: SNSSumsubIdDocumentItem) {
        if (item is SNSSumsubIdDocumentItem.SumsubIdSelectableItem) {
            groupPositions[item.group]?.let { positions ->
                for (heldPosition in positions) {
                    (getItem(heldPosition) as? SNSSumsubIdDocumentItem.SumsubIdSelectableItem)?.apply {
                        isSelected = (heldPosition == position)
                    }
                    if (heldPosition != position) {
                        notifyItemChanged(heldPosition)
                    }
                }
            } ?: return
        }

        onItemClick(item)
    }
}
