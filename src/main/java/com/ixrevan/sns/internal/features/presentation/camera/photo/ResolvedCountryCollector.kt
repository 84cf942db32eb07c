/*
 * Resolves each received country through the view model's lookup service and forwards the result.
 * A null country skips the lookup and forwards null.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupRequest
import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import kotlinx.coroutines.flow.FlowCollector

public class ResolvedCountryCollector(
    private val collector: FlowCollector<CountryLookupResult?>,
    private val viewModel: DocTypeSelectorViewModel,
) : FlowCollector<CountryItem?> {
    override suspend fun emit(value: CountryItem?) {
        collector.emit(
            if (value == null) {
                null
            } else {
                // The request combines the country code with the view model's lookupType. The
                // lookup finishes before anything is emitted, so a slow lookup delays this
                // emission.
                viewModel.lookupService.lookup(
                    CountryLookupRequest(
                        value.code,
                        viewModel.lookupType
                    )
                )
            }
        )
    }
}
