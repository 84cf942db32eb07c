/*
 * Downstream sees one null for each upstream value, so only the timing and number of emissions
 * carry information.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import kotlinx.coroutines.flow.FlowCollector

// Emits null for every received country.
public class NullEmitCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<CountryItem?> {
    override suspend fun emit(value: CountryItem?) {
        collector.emit(null)
    }
}
