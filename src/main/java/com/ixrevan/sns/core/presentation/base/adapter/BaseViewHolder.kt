package com.ixrevan.sns.core.presentation.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a [BaseAdapter] that shows one [T].
 */
abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Called on every rebind of a recycled row, so it must set every view, not only the ones that
     * differ.
     */
    abstract fun bind(item: T, position: Int)
}
