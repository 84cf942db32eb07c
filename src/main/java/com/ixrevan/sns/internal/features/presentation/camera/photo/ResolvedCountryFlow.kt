package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult
import com.ixrevan.sns.internal.features.presentation.country.CountryItem

/**
 * Resolves each selected country through the view model's lookup service; null selections pass through
 * as null results.
 */
public class ResolvedCountryFlow(
    private val source: kotlinx.coroutines.flow.Flow<CountryItem?>,
    private val viewModel: DocTypeSelectorViewModel,
) : kotlinx.coroutines.flow.Flow<CountryLookupResult?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<CountryLookupResult?>) {
        source.collect(ResolvedCountryCollector(collector, viewModel))
    }
}
