/*
 * Cold flow that maps an item-state flow to labelled items by collecting the source through
 * SpannedTextCollector, using the same spanned and text values for every emission.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import android.text.Spanned

public class SpannedTextFlow(
    private val source: kotlinx.coroutines.flow.Flow<DocTypeSelectorViewModel.ItemState?>,
    private val spanned: Spanned,
    private val text: CharSequence,
) : kotlinx.coroutines.flow.Flow<DocTypeSelectorViewModel.SpannedLabelItem> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<DocTypeSelectorViewModel.SpannedLabelItem>) {
        source.collect(SpannedTextCollector(collector, spanned, text))
    }
}
