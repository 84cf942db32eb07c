/*
 * Backs a searchable country list that may allow several picks. Items are optionally sorted once
 * at construction, in name order for DebugSettings.locale. The filter narrows that stored list,
 * and every published list passes through prioritizeSelected, so items selected at construction
 * lead when multi-select is on. Clicks come back from the view holder into onItemClicked, which
 * updates the selected set and emits it through selectedFlow.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.ListAdapter
import com.ixrevan.sns.internal.core.common.DebugSettings
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import java.text.Collator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class CountryPickerAdapter(
    items: List<CountryItem>,
    selected: Set<CountryItem>,
    sorted: Boolean,
    private val multiSelect: Boolean,
) : ListAdapter<CountryItem, CountryViewHolder>(CountryItemDiffCallback()), Filterable {

    private val collator = Collator.getInstance(DebugSettings.locale)

    val comparator = Comparator<CountryItem> { one, two -> collator.compare(one.name, two.name) }

    /**
     * Sorting is done once here; filtering never reorders, it only drops entries from this list.
     */
    private val items: List<CountryItem> = if (sorted) {
        items.sortedWith(comparator)
    } else {
        items
    }

    private val filter = createFilter()

    /** Items that are shown first in the list; empty unless multi-select is enabled. */
    private val selectedFirst: Set<CountryItem> = if (multiSelect) selected else emptySet()

    private var selected: Set<CountryItem> = selected
        private set

    private val selectedState = MutableStateFlow(selected)

    val selectedFlow: StateFlow<Set<CountryItem>> = selectedState

    /**
     * Must stay below the properties, because prioritizeSelected reads selectedFirst, which would
     * still be unassigned if this ran earlier.
     */
    init {
        submitList(prioritizeSelected(this.items))
    }

    override fun getFilter(): Filter = filter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder.create(parent, ::onItemClicked, multiSelect)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, selected.contains(item))
    }

    fun onItemClicked(countryItem: CountryItem) {
        val current = selected
        // Toggles membership: with {A}, clicking B gives {A, B} and clicking A gives the empty
        // set.
        setSelected(if (countryItem in current) current - countryItem else current + countryItem)
    }

    fun setSelected(selectedSet: Set<CountryItem>) {
        this.selected = selectedSet
        selectedState.value = selectedSet
    }

    /**
     * partition keeps relative order, so [A, B, C, D] with C selected first becomes [C, A, B, D].
     */
    private fun prioritizeSelected(list: List<CountryItem>): List<CountryItem> {
        if (selectedFirst.isEmpty()) return list
        val (selectedItems, remainder) = list.partition { it in selectedFirst }
        return selectedItems + remainder
    }

    private fun createFilter(): Filter = object : Filter() {

        // Runs off the main thread. The query is trimmed and matched as a case-insensitive
        // substring of the name, and a blank query restores the full list.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val query = charSequence?.toString()?.trim()
            val data = if (query.isNullOrEmpty()) {
                items
            } else {
                items.filter { it.name.contains(query, ignoreCase = true) }
            }

            return FilterResults().apply {
                values = data
                count = data.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            val data = results?.values as? List<CountryItem> ?: emptyList()
            submitList(prioritizeSelected(data))
        }
    }
}
