/*
 * Maps each lookup result to a list that the view model's itemsFor builds from the result and its
 * code.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult
import kotlinx.coroutines.flow.FlowCollector

public class ItemListCollector(
    private val collector: FlowCollector<List<*>?>,
    private val viewModel: DocTypeSelectorViewModel,
) : FlowCollector<CountryLookupResult?> {
    override suspend fun emit(state: CountryLookupResult?) {
        // A null result emits null, while a result with a null code emits an empty list, so
        // downstream can tell the two cases apart.
        collector.emit(if (state == null) {
            null
        } else {
            state.code?.let { code -> viewModel.itemsFor(state, code) } ?: emptyList<Any?>()
        })
    }
}
