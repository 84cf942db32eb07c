package com.ixrevan.sns.internal.features.presentation.camera.photo

import android.text.Spanned
import kotlinx.coroutines.flow.FlowCollector

public class SpannedTextCollector(
    private val collector: FlowCollector<PhotoItemMapper.SpannedLabelItem>,
    private val spanned: Spanned,
    private val text: CharSequence,
) : FlowCollector<PhotoItemMapper.ItemState?> {
    /**
     * The flag is true for any non-null state; a null state still emits a label, flagged false.
     */
    override suspend fun emit(data: PhotoItemMapper.ItemState?) {
        collector.emit(PhotoItemMapper.SpannedLabelItem(spanned, PhotoItemMapper.TextFlagItem(text, data != null)))
    }
}
