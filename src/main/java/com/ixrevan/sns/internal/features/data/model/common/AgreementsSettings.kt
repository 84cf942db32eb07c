package com.ixrevan.sns.internal.features.data.model.common

/**
 * The client integration settings the backend sends: a JSON object kept as plain maps, lists and
 * values.
 */
class AgreementsSettings(val values: Map<String, Any?>) {
    /**
     * Country code → (document set type → (document type → "SINGLE" or "DOUBLE" sideness)).
     */
    fun documentTypesByCountry(): Map<String, *>? = values["documentTypesByCountry"] as? Map<String, *>
}
