package com.ixrevan.sns.internal.features.presentation.sumsubid

/**
 * A row of the ID-document list: a progress row, a checkable card, a selectable row (one per [SumsubIdSelectableItem.group])
 * or a title.
 */
internal sealed class SNSSumsubIdDocumentItem {
    /**
     * One shared instance with no data.
     */
    object SumsubIdProgressItem : SNSSumsubIdDocumentItem()

    /**
     * isChecked is mutable: the item itself holds the check state that a rebind shows.
     */
    class SumsubIdCheckItem(val title: CharSequence?, val description: CharSequence?, var isChecked: Boolean = false) : SNSSumsubIdDocumentItem()

    class SumsubIdSelectableItem(val title: CharSequence?, val group: String?, var isSelected: Boolean = false) : SNSSumsubIdDocumentItem()

    class SumsubIdTitleItem(val title: CharSequence?, val description: CharSequence?) : SNSSumsubIdDocumentItem()
}
