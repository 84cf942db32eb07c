package com.ixrevan.sns.internal.features.data.model.common

/**
 * The applicant's data as the applicant-data form shows it.
 */
class ApplicantData private constructor() {
    /** One field: a plain value, or a choice among options with the index of the chosen one. */
    sealed class Field {
        /**
         * value may be of any type, including null.
         */
        data class Plain(val value: Any?) : Field()

        /**
         * selectedIndex is a position in options. name may be null.
         */
        data class Select(val name: String?, val options: List<Option>, val selectedIndex: Int) : Field() {
            /** An option: the [key] it sends and the [title] it shows. */
            data class Option(val key: String, val title: String?)
        }
    }
}
