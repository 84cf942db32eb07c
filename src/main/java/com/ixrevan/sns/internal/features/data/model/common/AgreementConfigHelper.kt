package com.ixrevan.sns.internal.features.data.model.common

/**
 * Reads named parts of the client integration settings.
 */
object AgreementConfigHelper {
    /**
     * The applicant data fields that the settings ask for, by field name.
     */
    @JvmStatic
    fun fieldsOf(settings: AgreementsSettings): Map<String, *>? = settings.values["fields"] as? Map<String, *>

    /**
     * The text at a dotted [key] ("agreements.buttonLabel") of the settings; null where there is none.
     */
    @JvmStatic
    fun getString(settings: AgreementsSettings, key: String): String? = valueAt(settings, key) as? String

    /**
     * The text of an agreement's own [key], its template with "{link}".
     */
    @JvmStatic
    fun resolve(settings: AgreementsSettings, key: String): String? = getString(settings, key)

    /** Whether the settings hide the agreement selector; null when they don't say. */
    @JvmStatic
    fun isSelectorHidden(settings: AgreementsSettings?): Boolean? = settings?.let { valueAt(it, "agreements.hideSelector") as? Boolean }

    /**
     * Walks one map level per dotted part. With {"a": {"b": "x"}}, key "a.b" gives "x". A missing
     * part or a non-map node on the way gives null.
     */
    private fun valueAt(settings: AgreementsSettings, key: String): Any? =
        key.split('.').fold<String, Any?>(settings.values) { node, part -> (node as? Map<*, *>)?.get(part) }

    /**
     * The settings' text at a dotted [key] such as "POA.documentTypes.<type>.title"; null when unset.
     */
    @JvmStatic
    fun getAdditionalStringAgreementParam(settings: AgreementsSettings, key: String): String? = getString(settings, key)
}
