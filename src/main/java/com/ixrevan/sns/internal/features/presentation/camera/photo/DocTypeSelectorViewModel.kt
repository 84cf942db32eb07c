package com.ixrevan.sns.internal.features.presentation.camera.photo

import android.text.Spanned
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository
import com.ixrevan.sns.internal.features.domain.CountryLookupService
import com.ixrevan.sns.internal.features.domain.CountryLookupService.CountryLookupResult
import com.ixrevan.sns.internal.features.domain.DocumentTypeRepository
import com.ixrevan.sns.internal.features.domain.LocalizedStrings
import com.ixrevan.sns.internal.features.domain.LocationUseCase
import com.ixrevan.sns.internal.features.domain.ekyc.EkycRepository
import com.ixrevan.sns.internal.features.domain.ekyc.EkycUseCase
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import java.io.Serializable

/**
 * The document-type selector: the prefilled or the device's country, the document types the settings
 * allow for the document set in it, another country from the picker; a picked type finishes the screen
 * with the country and the type ([ItemState]).
 */
@Suppress("UNUSED_PARAMETER")
class DocTypeSelectorViewModel internal constructor(
    private val documentType: String,
    private val prefillCountry: String?,
    commonRepository: CommonRepository,
    dataRepository: DynamicRepository,
    settingsRepository: SettingsRepository,
    private val locationUseCase: LocationUseCase,
    val lookupService: CountryLookupService,
    ekycUseCase: EkycUseCase,
    private val ekycRepository: EkycRepository,
) : StringProvider(commonRepository, dataRepository) {

    /** Two texts and the country they are shown with. */
    class CountryItemPair(val first: CharSequence, val second: CharSequence, val country: CountryItem?)

    class TextFlagItem(val text: CharSequence, val flag: Boolean)

    class SpannedLabelItem(val spanned: Spanned, val item: TextFlagItem)

    /** The choice: the document [type] in the [country]. */
    data class ItemState(val country: String, val type: String) : Serializable

    /** [types] (type to its text) is null until the country is looked up. */
    data class Content(val header: CountryItemPair, val countries: List<CountryItem>, val types: Map<String, String>?) : ViewState.Content()

    class CountryPicked(val country: CountryItem) : ViewIntent

    class TypePicked(val type: String) : ViewIntent

    private val documentTypes = DocumentTypeRepository(dataRepository)

    /**
     * Null until observeState resolves a country. It stays null if the code is not in the list,
     * and then a type pick is dropped.
     */
    private val selected = MutableStateFlow<CountryItem?>(null)

    /** The document set type the countries are looked up for. */
    val lookupType: String get() = documentType

    /** The document types of the set that the settings allow in the country [code]. */
    fun itemsFor(state: CountryLookupResult, code: String): List<String> =
        documentTypes.getDocumentTypes(Document(DocumentType(documentType)), code)

    /** The E-KYC sources of the country [code]. */
    fun listFor(code: String): List<String> = ekycRepository.getSources(code)

    /**
     * Emits nothing until the country list is loaded. After that, a new Content follows each
     * change of the header or the types.
     */
    override fun observeState(config: ScreenConfig): Flow<ViewState?> = flow {
        val strings = config.strings
        val countries = CountryMapFlow(flowOf(LocalizedStrings(strings?.countries()))).first()
        // Only fills the country on the first run, so a country already picked survives when
        // observation restarts.
        if (selected.value == null) {
            // The prefill country wins over the device's country. Codes are matched exactly, so
            // "de" does not match "DE".
            val code = prefillCountry ?: locationUseCase.getCountryCode()
            selected.value = countries.find { it.code == code }
        }
        // Texts missing from the session become empty strings.
        val header = CharSequencePairFlow(selected, strings?.getString("sns_iddoc_listing_title").orEmpty(), strings?.getString("sns_iddoc_listing_country").orEmpty())
        val types = ItemListFlow(ResolvedCountryFlow(selected, this@DocTypeSelectorViewModel), this@DocTypeSelectorViewModel)
        // Each type is keyed to the text "sns_iddoc_type_<type>", for example
        // "sns_iddoc_type_ID_CARD", and falls back to the type itself when there is no text.
        // associateWith merges duplicate types into one entry.
        emitAll(combine(header, types) { pair, items ->
            Content(pair, countries, items?.map { it.toString() }?.associateWith { strings?.getString("sns_iddoc_type_$it") ?: it })
        })
    }

    /**
     * A TypePicked that arrives before any country is selected is dropped. Otherwise the screen
     * finishes with the country code and the picked type.
     */
    override fun handleIntent(intent: ViewIntent) {
        when (intent) {
            is CountryPicked -> selected.value = intent.country
            is TypePicked -> selected.value?.let { finish(ItemState(it.code, intent.type)) }
        }
    }
}
