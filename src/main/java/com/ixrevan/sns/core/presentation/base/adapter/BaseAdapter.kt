/*
 * Keeps the rows in one list that submitList swaps out whole and then redraws; onBindViewHolder
 * hands each holder its item together with its position.
 */
package com.ixrevan.sns.core.presentation.base.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of [T] shown through [BaseViewHolder]s; [submitList] replaces it.
 */
abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    private var items: MutableList<T> = mutableListOf()

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bind(getItem(position), position)
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun submitList(list: MutableList<T>) {
        // The caller's list itself is kept, not a copy, and notifyDataSetChanged redraws every row
        // because no per-item difference is computed.
        items = list
        notifyDataSetChanged()
    }
}
