/*
 * Exposes a nullable-country flow as a flow of pairs. The source is collected only when this flow
 * is collected, and again for each new collection.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.presentation.country.CountryItem

public class CharSequencePairFlow(
    private val source: kotlinx.coroutines.flow.Flow<CountryItem?>,
    private val first: CharSequence,
    private val second: CharSequence,
) : kotlinx.coroutines.flow.Flow<DocTypeSelectorViewModel.CountryItemPair> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<DocTypeSelectorViewModel.CountryItemPair>) {
        // The wrapping of each value happens in CharSequencePairCollector.
        source.collect(CharSequencePairCollector(collector, first, second))
    }
}
