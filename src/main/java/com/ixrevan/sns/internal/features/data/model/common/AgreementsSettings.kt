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

    /**
     * Country code → the E-KYC sources offered for it.
     */
    fun ekycConfig(): Map<String, List<String>>? =
        (values["ekycConfig"] as? Map<*, *>)?.entries?.associate { (country, sources) ->
            country.toString() to (sources as? List<*>).orEmpty().map { it.toString() }
        }
}

/**
 * The settings' texts for the review keys that reject an image, by key ("default" for the others).
 */
fun AgreementsSettings.fatalMessages(): Map<String, String>? = messages("fatalMessages")

/**
 * The settings' texts for the review keys that only warn, by key.
 */
fun AgreementsSettings.warningMessages(): Map<String, String>? = messages("warningMessages")

/**
 * Keys and texts go through toString, so a number 3 becomes "3". Entries with a null text are
 * dropped. Null when the entry is missing or not an object.
 */
private fun AgreementsSettings.messages(name: String): Map<String, String>? =
    (values[name] as? Map<*, *>)?.mapNotNull { (key, text) -> text?.let { key.toString() to it.toString() } }?.toMap()
