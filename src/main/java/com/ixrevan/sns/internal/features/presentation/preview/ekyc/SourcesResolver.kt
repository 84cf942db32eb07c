package com.ixrevan.sns.internal.features.presentation.preview.ekyc

import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.log.LoggerType
import com.ixrevan.sns.internal.log.logTag

/**
 * Builds the E-KYC country map from the given countries and the per-country
 * sources configured in the app config. Fails when the config, the E-KYC config,
 * the countries or the resulting sources are missing or empty.
 */
class SourcesResolver {

    /**
     * Checks run in a fixed order and only the first failure is reported, so a null config is
     * reported even when countries are also missing.
     */
    fun resolveSources(
        countries: Map<String, String>?,
        appConfig: AgreementsSettings?,
    ): Result<Map<String, String>> {
        if (appConfig == null) return Result.failure(IllegalStateException("E-KYC init failed: no AppConfig"))
        val perCountrySources = appConfig.ekycConfig() ?: return Result.failure(IllegalStateException("E-KYC init failed: no eKycConfig"))
        // An empty countries map is treated the same as null, since it could never yield a source.
        val nationalities = countries?.takeIf { it.isNotEmpty() }
            ?: return Result.failure(IllegalStateException("E-KYC init failed: no countries"))

        val internalSources = buildSources(nationalities, perCountrySources)
        // A failure even when every input was present, for example when no configured country key
        // appears in the countries map.
        if (internalSources.isEmpty()) return Result.failure(IllegalStateException("E-KYC init failed: no sources configured"))
        return Result.success(internalSources)
    }

    /**
     * Returns the key paired with its value from [countries], or `null` when the key is
     * not in [countries] or its source list is empty (the latter is logged).
     */
    fun toSourcePair(
        countries: Map<String, String>,
        countryKey: String,
        sourceList: List<String>,
    ): Pair<String, String>? {
        // An unknown key returns null without logging; only a known country with no sources is
        // logged.
        val internalCountry = countries[countryKey] ?: return null
        if (sourceList.isEmpty()) {
            LogHolder.logger(LoggerType.KIBANA).e(EkycLog.logTag(), "Sources for $countryKey are empty")
            return null
        }
        return countryKey to internalCountry
    }

    // Keeps only the configured countries that are present in `countries` and have sources.
    fun buildSources(countries: Map<String, String>, sources: Map<String, List<String>>): Map<String, String> {
        // Result keys follow the order of the configured sources, not of the countries map.
        return sources.mapNotNull { toSourcePair(countries, it.key, it.value) }.toMap()
    }

}
