package com.ixrevan.sns.internal.features.domain.ekyc

import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * The E-KYC sources the session's settings offer.
 */
internal class EkycRepository(private val dynamicRepository: DynamicRepository) {
    /** The sources for [country]; none when the settings are not loaded or name none. */
    fun getSources(country: String): List<String> = dynamicRepository.getAgreementsSettings()?.ekycConfig()?.get(country).orEmpty()
}
