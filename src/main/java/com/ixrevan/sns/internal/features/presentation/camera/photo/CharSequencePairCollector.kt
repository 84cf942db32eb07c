/*
 * Wraps each received country, null included, together with the two fixed character sequences into
 * a pair and forwards that pair downstream.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import kotlinx.coroutines.flow.FlowCollector

public class CharSequencePairCollector(
    private val collector: FlowCollector<DocTypeSelectorViewModel.CountryItemPair>,
    private val first: CharSequence,
    private val second: CharSequence,
) : FlowCollector<CountryItem?> {
    override suspend fun emit(country: CountryItem?) {
        // Null countries are not filtered out, so the pair carries null.
        collector.emit(DocTypeSelectorViewModel.CountryItemPair(first, second, country))
    }
}
