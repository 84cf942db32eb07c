package com.ixrevan.sns.internal.features.data.model.common

/**
 * The applicant's data fields.
 */
object FieldGroup {
    data class Field(val name: FieldName?)
}

/**
 * Equality goes by the name string.
 */
data class FieldName(val value: String)

/**
 * A field with its [value]; [filled] when the value is not blank.
 */
data class FieldState(val field: FieldGroup.Field, val value: String?, val filled: Boolean)
