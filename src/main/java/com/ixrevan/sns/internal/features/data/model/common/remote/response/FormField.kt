package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * A field of a form: its id, its label and the options it offers.
 */
data class FormField(val id: String?, val label: String?, val options: List<FieldOption> = emptyList())

/**
 * One option of a field: the [value] it sends and the [title] it shows.
 */
data class FieldOption(val value: String, val title: String?)
