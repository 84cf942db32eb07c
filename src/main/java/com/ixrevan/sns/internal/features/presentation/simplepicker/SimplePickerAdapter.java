/*
 * Shows a searchable list of SimplePickerItem rows in a RecyclerView. The full list is kept in
 * items and submitted as soon as the adapter is built. The Filter, created once and returned from
 * getFilter, narrows that list by a case-insensitive substring match on each label. It then
 * publishes the result through submitList, and ListAdapter diffs the old and new lists using the
 * item diff callback. Row clicks reach onItemClick through the view holders made by the holder
 * factory.
 */
package com.ixrevan.sns.internal.features.presentation.simplepicker;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimplePickerAdapter extends ListAdapter<SimplePickerItem, SimplePickerItemViewHolder> implements Filterable {

    @NotNull
    public final Filter itemFilter;

    /**
     * The master list, which every filtering pass reads from in place of the list currently shown;
     * widening or clearing a query therefore brings back the rows an earlier query removed.
     */
    @NotNull
    public final List<SimplePickerItem> items;

    @Nullable
    public final Function1<? super SimplePickerItem, Unit> onItemClick;

    public SimplePickerAdapter(@NotNull List<SimplePickerItem> items, @Nullable Function1<? super SimplePickerItem, Unit> onItemClick) {
        super(new SimplePickerItemDiffCallback());
        this.items = items;
        this.onItemClick = onItemClick;
        this.itemFilter = createFilter();
        // Shows the unfiltered list right away, before any query is entered.
        submitList(items);
    }

    public final Filter createFilter() {
        return new Filter() {
            @Override
            @NotNull
            public Filter.FilterResults performFiltering(@Nullable CharSequence charSequence) {
                List<SimplePickerItem> filter;
                // Whitespace around the query is trimmed, so a null, empty or blank query such as
                // "  " returns the whole list.
                CharSequence trim = charSequence != null ? StringsKt.trim(charSequence) : null;
                if (trim == null || trim.length() == 0) {
                    filter = items;
                } else {
                    filter = items;
                    ArrayList<SimplePickerItem> arrayList = new ArrayList<>();
                    for (SimplePickerItem item : filter) {
                        // The match ignores case, so the query "ger" keeps an item labelled
                        // "Germany".
                        if (StringsKt.contains(item.getLabel(), trim, true)) {
                            arrayList.add(item);
                        }
                    }
                    filter = arrayList;
                }
                // Android runs performFiltering on a worker thread and publishResults on the main
                // thread, so only the latter touches the adapter.
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filter;
                filterResults.count = filter.size();
                return filterResults;
            }

            @Override
            public void publishResults(@Nullable CharSequence charSequence, @Nullable Filter.FilterResults filterResults) {
                List<SimplePickerItem> collection;
                Object obj = filterResults != null ? filterResults.values : null;
                List list = obj instanceof List ? (List) obj : null;
                // Missing results, or values that are not a List, clear the display to an empty
                // list rather than leaving the previous rows.
                if (list == null || (collection = (List) list) == null) {
                    collection = CollectionsKt.emptyList();
                }
                SimplePickerAdapter.this.submitList(collection);
            }
        };
    }

    @Override
    @NotNull
    public Filter getFilter() {
        return this.itemFilter;
    }

    public void onBindViewHolder(@NotNull SimplePickerItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    @NotNull
    public SimplePickerItemViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return SimplePickerItemViewHolder.Factory.create(parent, this.onItemClick);
    }
}
