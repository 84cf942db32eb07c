/*
 * Maps each lookup result to a list from the view model's listFor, which receives only the
 * result's code.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult
import kotlinx.coroutines.flow.FlowCollector

public class StringListCollector(
    private val collector: FlowCollector<List<*>?>,
    private val viewModel: DocTypeSelectorViewModel,
) : FlowCollector<CountryLookupResult?> {
    override suspend fun emit(state: CountryLookupResult?) {
        // A null result emits null, while a result with a null code emits an empty list instead of
        // calling listFor.
        collector.emit(if (state == null) {
            null
        } else {
            state.code?.let { code -> viewModel.listFor(code) } ?: emptyList<Any?>()
        })
    }
}
