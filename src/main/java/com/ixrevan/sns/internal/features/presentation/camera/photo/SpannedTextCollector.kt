/*
 * Turns each received item state into a labelled item that pairs the fixed spanned text with a
 * text-and-flag item, whose flag records whether the state was non-null.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import android.text.Spanned
import kotlinx.coroutines.flow.FlowCollector

public class SpannedTextCollector(
    private val collector: FlowCollector<DocTypeSelectorViewModel.SpannedLabelItem>,
    private val spanned: Spanned,
    private val text: CharSequence,
) : FlowCollector<DocTypeSelectorViewModel.ItemState?> {
    override suspend fun emit(data: DocTypeSelectorViewModel.ItemState?) {
        collector.emit(DocTypeSelectorViewModel.SpannedLabelItem(spanned, DocTypeSelectorViewModel.TextFlagItem(text, data != null)))
    }
}
