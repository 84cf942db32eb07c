package com.ixrevan.sns.internal.features.data.model.common

/**
 * The backend's answer on a check: green passed, red failed; ignored when it gave none.
 */
enum class AnswerType(val value: String) {
    Green("GREEN"),
    Red("RED"),
    Ignored("IGNORED");

    companion object {
        /**
         * Exact, case-sensitive match. Any other string, such as "green", gives null.
         */
        fun fromValue(value: String): AnswerType? = entries.firstOrNull { it.value == value }
    }
}
