/*
 * Cold wrapper that turns a lookup-result flow into list emissions via StringListCollector. Unlike
 * ItemListFlow, it asks the view model using the code alone.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult

public class StringListFlow(
    private val source: kotlinx.coroutines.flow.Flow<CountryLookupResult?>,
    private val viewModel: DocTypeSelectorViewModel,
) : kotlinx.coroutines.flow.Flow<List<*>?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<*>?>) {
        source.collect(StringListCollector(collector, viewModel))
    }
}
