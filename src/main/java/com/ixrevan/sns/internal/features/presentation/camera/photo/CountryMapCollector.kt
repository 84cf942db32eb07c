/*
 * Converts each localized-strings value into a list of country items, one per entry of its
 * countries map, built from the entry's key and value.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.LocalizedStrings
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import kotlinx.coroutines.flow.FlowCollector

public class CountryMapCollector(
    private val collector: FlowCollector<List<CountryItem>>,
) : FlowCollector<LocalizedStrings?> {
    override suspend fun emit(value: LocalizedStrings?) {
        // A null input emits an empty list rather than being skipped.
        collector.emit(
            (value?.countries ?: emptyMap()).map { entry -> CountryItem(entry.key, entry.value) }
        )
    }
}
