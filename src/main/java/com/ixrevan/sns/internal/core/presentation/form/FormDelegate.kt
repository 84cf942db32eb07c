package com.ixrevan.sns.internal.core.presentation.form

/**
 * What a form view asks its screen about the values it shows.
 */
internal interface FormDelegate {
    /**
     * "true" when the option [id] on [page] is chosen, else "false".
     */
    fun isSelected(page: String, id: String): String
}
