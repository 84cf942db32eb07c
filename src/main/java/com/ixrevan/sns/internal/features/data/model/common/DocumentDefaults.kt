package com.ixrevan.sns.internal.features.data.model.common

object DocumentDefaults {
    /**
     * The document type used when the settings name none for the country.
     */
    enum class IdDocType(private val wireValue: String) {
        Default("OTHER");

        /**
         * The string sent on the wire. The enum name Default is never sent.
         */
        fun value(): String = wireValue
    }
}
