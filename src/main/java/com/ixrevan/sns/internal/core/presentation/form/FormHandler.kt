package com.ixrevan.sns.internal.core.presentation.form

import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import kotlinx.coroutines.flow.StateFlow

/**
 * A screen that shows a form: the form's items and the values the user gives them.
 */
internal interface FormHandler {
    fun getFormHandler(): FormDelegate

    /**
     * A StateFlow, so a collector gets the current state at once and then each change.
     */
    fun getFormState(): StateFlow<FormState>

    /**
     * The user set [item] to [value].
     */
    fun onFormItemValue(item: FormItem, value: String?)

    /**
     * page is a position here. error is null when there is nothing to show.
     */
    class FormState(val page: Int, val items: List<FormItem>, val error: CharSequence?, val meta: FormMeta)

    class FormMeta
}
