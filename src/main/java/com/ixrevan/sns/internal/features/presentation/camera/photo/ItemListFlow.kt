/*
 * Cold wrapper that turns a lookup-result flow into a flow of item lists by collecting the source
 * through ItemListCollector with the given view model.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult

public class ItemListFlow(
    private val source: kotlinx.coroutines.flow.Flow<CountryLookupResult?>,
    private val viewModel: DocTypeSelectorViewModel,
) : kotlinx.coroutines.flow.Flow<List<*>?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<*>?>) {
        source.collect(ItemListCollector(collector, viewModel))
    }
}
