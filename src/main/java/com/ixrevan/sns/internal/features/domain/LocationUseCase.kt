package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import java.util.Locale

/**
 * The device-location part of a document step, over the session's repositories. The photo previews
 * are handed one and ask nothing of it; the document-type selector asks it for the device's country.
 */
@Suppress("UNUSED_PARAMETER")
internal class LocationUseCase(commonRepository: CommonRepository, dynamicRepository: DynamicRepository) {
    /** The country the device is set to (ISO 3166 alpha-3, as the settings name countries), or null. */
    fun getCountryCode(): String? = runCatching { Locale.getDefault().isO3Country }.getOrNull()?.takeIf { it.isNotEmpty() }
}
