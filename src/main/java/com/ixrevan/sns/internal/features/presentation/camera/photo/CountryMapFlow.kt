/*
 * Wraps a localized-strings flow so that collecting it yields lists of country items. The
 * conversion happens in CountryMapCollector as each source value arrives.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.LocalizedStrings
import com.ixrevan.sns.internal.features.presentation.country.CountryItem

public class CountryMapFlow(
    private val source: kotlinx.coroutines.flow.Flow<LocalizedStrings?>,
) : kotlinx.coroutines.flow.Flow<List<CountryItem>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<CountryItem>>) {
        // Each call re-collects the source.
        source.collect(CountryMapCollector(collector))
    }
}
