package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.core.domain.AppContainer

/**
 * Looks a country up in the session's settings for a document set type.
 */
class CountryLookupService internal constructor(private val appContainer: AppContainer) {

    class CountryLookupRequest(val code: String, val type: String)

    /** [code] is the country when the settings name document types of the set for it, else null. */
    class CountryLookupResult(val code: String?)

    suspend fun lookup(request: CountryLookupRequest): CountryLookupResult {
        /**
         * A null settings map makes the lookup below fail to null rather than throw.
         */
        val byCountry = appContainer.dynamicRepository.getConfig().data.documentTypesByCountry()
        val types = (byCountry?.get(request.code) as? Map<*, *>)?.get(request.type) as? Map<*, *>
        /**
         * Keeps the code only for a non-empty map under the type; a missing country or type, or
         * another shape, gives null.
         */
        return CountryLookupResult(request.code.takeUnless { types.isNullOrEmpty() })
    }
}
