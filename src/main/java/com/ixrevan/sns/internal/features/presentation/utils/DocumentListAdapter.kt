package com.ixrevan.sns.internal.features.presentation.utils

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.core.presentation.base.adapter.BaseAdapter
import com.ixrevan.sns.core.presentation.base.adapter.BaseViewHolder
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.features.domain.documents.PhotoDocument

/**
 * The document slots of a document screen: an empty slot asks to add a file (with its view id), a
 * filled one shows its file and can be opened or removed (with its index).
 */
internal class DocumentListAdapter(
    private val onAddClick: (Int) -> Unit,
    private val onRemoveClick: (Int) -> Unit,
    private val onDocumentClick: (PhotoDocument) -> Unit,
) : BaseAdapter<DocumentListAdapter.Item>() {

    /** One slot: [viewId] is its row's id, [text] what the row says, [label] the slot's name above it. */
    data class Item(val viewId: Int, val doc: PhotoDocument?, val text: CharSequence?, val isClickable: Boolean, val label: CharSequence? = null)

    /**
     * The views are built in code: a label above a row that holds the text and a remove button.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Item> {
        val row = LinearLayout(parent.context)
        val text = TextView(parent.context)
        val remove = ImageButton(parent.context).apply { setImageResource(android.R.drawable.ic_menu_delete) }
        /**
         * Width 0 with weight 1 lets the text fill whatever the remove button leaves.
         */
        row.addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(remove)
        val label = TextView(parent.context)
        val slot = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(label)
            addView(row)
        }
        return object : BaseViewHolder<Item>(slot) {
            override fun bind(item: Item, position: Int) {
                label.bindText(item.label)
                // The id and every listener are set again on each bind, so a reused holder keeps
                // nothing from its previous item.
                row.id = item.viewId
                text.text = item.text
                row.isEnabled = item.isClickable
                // An empty slot reports its view id, and a filled one reports its document.
                row.setOnClickListener { if (item.doc == null) onAddClick(item.viewId) else onDocumentClick(item.doc) }
                // The remove button shows only for a filled slot that is clickable.
                remove.visibility = if (item.doc != null && item.isClickable) android.view.View.VISIBLE else android.view.View.GONE
                // Reports the position the holder was bound at.
                remove.setOnClickListener { onRemoveClick(position) }
            }
        }
    }
}
