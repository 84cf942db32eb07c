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
}
