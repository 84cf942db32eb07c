/*
 * Lets DiffUtil match picker entries by id alone and treat them as unchanged only when both id and
 * label are equal.
 */
package com.ixrevan.sns.internal.features.presentation.simplepicker

import androidx.recyclerview.widget.DiffUtil

internal class SimplePickerItemDiffCallback : DiffUtil.ItemCallback<SimplePickerItem>() {

    override fun areContentsTheSame(oldItem: SimplePickerItem, newItem: SimplePickerItem) = oldItem == newItem

    override fun areItemsTheSame(oldItem: SimplePickerItem, newItem: SimplePickerItem) = (oldItem.id == newItem.id)
}
