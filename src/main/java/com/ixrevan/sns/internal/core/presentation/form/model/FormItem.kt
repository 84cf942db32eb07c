package com.ixrevan.sns.internal.core.presentation.form.model

import com.ixrevan.sns.internal.features.data.model.common.remote.response.FormField

/**
 * One field of a form on [page].
 */
internal sealed class FormItem {
    abstract val field: FormField
    /**
     * Each item belongs to one page, named by a string.
     */
    abstract val page: String

    /**
     * A choice among the field's options; [multiple] lets several be chosen.
     */
    data class Select(
        override val field: FormField,
        override val page: String,
        val value: String? = null,
        val multiple: Boolean = false,
    ) : FormItem()

    /**
     * A line of [text]; its field is labelled with the text.
     */
    data class Text(val text: String, override val page: String) : FormItem() {
        /**
         * A new FormField on each read. It has no id, the text as its label, and no options.
         */
        override val field: FormField get() = FormField(null, text)
    }
}
