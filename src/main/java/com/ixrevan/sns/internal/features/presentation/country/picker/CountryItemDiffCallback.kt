/*
 * Lets list diffing match country rows by code and rebind them only when they differ.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import androidx.recyclerview.widget.DiffUtil
import com.ixrevan.sns.internal.features.presentation.country.CountryItem

internal class CountryItemDiffCallback : DiffUtil.ItemCallback<CountryItem>() {

    override fun areItemsTheSame(oldItem: CountryItem, newItem: CountryItem): Boolean =
        oldItem.code == newItem.code

    /**
     * Equal code but unequal items, for example a renamed country, rebinds the row in place.
     */
    override fun areContentsTheSame(oldItem: CountryItem, newItem: CountryItem): Boolean =
        oldItem == newItem
}
