/*
 * Drives the document type selector in SNSHostActivity against a KycBackend seeded with
 * per-country document types and English strings. The first screen opens with no prefilled country
 * and must show the device's country. A second instance is then pushed with a prefill and a
 * request key. The test switches its country through the CountryPickerDialog and taps a type. The
 * choice comes back through a fragment result listener on the host under that same key, so the
 * listener is registered before any tap.
 */
package com.ixrevan.sns.internal.features.presentation.camera

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.databinding.SimplePickerBinding
import com.ixrevan.sns.databinding.SnsFragmentDocTypeSelectorBinding
import com.ixrevan.sns.internal.features.presentation.camera.photo.DocTypeSelectorFragment
import com.ixrevan.sns.internal.features.presentation.camera.photo.DocTypeSelectorViewModel
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerDialog
import com.ixrevan.sns.waitUntil
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kycbackend.KycBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocTypeSelectorTest {
    /**
     * Each country offers a different set of types: DEU both, FRA only PASSPORT, USA only ID_CARD.
     * Because of this, the visible type list alone shows which country is active.
     */
    private val settings = buildJsonObject {
        putJsonObject("documentTypesByCountry") {
            putJsonObject("DEU") { putJsonObject("IDENTITY") { put("PASSPORT", "SINGLE"); put("ID_CARD", "DOUBLE") } }
            putJsonObject("FRA") { putJsonObject("IDENTITY") { put("PASSPORT", "SINGLE") } }
            putJsonObject("USA") { putJsonObject("IDENTITY") { put("ID_CARD", "DOUBLE") } }
        }
    }
    /**
     * The assertions compare against these exact texts. For example, the type key PASSPORT is
     * expected to show as Passport.
     */
    private val strings = buildJsonObject {
        put("sns_iddoc_listing_title", "Choose your document")
        put("sns_iddoc_type_PASSPORT", "Passport")
        put("sns_iddoc_type_ID_CARD", "ID card")
        put("countries", buildJsonObject { put("DEU", "Germany"); put("FRA", "France"); put("USA", "United States") })
    }

    /**
     * Reads the type rows' labels in display order. It casts every child to TextView, so any other
     * child view throws ClassCastException.
     */
    private fun SnsFragmentDocTypeSelectorBinding.types() = types.children.map { (it as TextView).text.toString() }.toList()

    /**
     * use closes the backend whether the body returns or throws.
     */
    @Test
    fun showsTheLocatedOrPrefilledCountrysTypesChangesCountryAndFinishesWithTheChoice() = KycBackend(settings, mapOf("en" to strings)).use { backend ->
        val baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
        // Without a prefill the first screen shows the device's country (en-US).
        val located = bundleOf(DocTypeSelectorFragment.ARG_DOCUMENT_TYPE to "IDENTITY")
        val intent = SNSHostActivity.intent(RuntimeEnvironment.getApplication(), baseUrl, "token-1", DocTypeSelectorFragment::class.java, located)
        val host = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
        val first = SnsFragmentDocTypeSelectorBinding.bind(host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView())
        // The types arrive later, so this polls. USA offers only ID_CARD, so a lone ID card row
        // shows that the located country was applied.
        waitUntil { first.types() == listOf("ID card") }
        assertEquals("United States", first.country.text.toString())
        // A second one, opened for a result, prefilled.
        var choice: Any? = null
        // Uses the host as lifecycle owner. The key must equal KEY_REQUEST in the screen's
        // arguments for the result to arrive here.
        host.supportFragmentManager.setFragmentResultListener("doc_type", host) { _, result -> choice = result.getSerializable(BaseFragment.KEY_RESULT) }
        val screen = DocTypeSelectorFragment().apply {
            arguments = bundleOf(DocTypeSelectorFragment.ARG_DOCUMENT_TYPE to "IDENTITY", DocTypeSelectorFragment.EXTRA_PREFILL_COUNTRY to "DEU", HostedFragment.KEY_REQUEST to "doc_type")
        }
        host.navigateTo(screen, "selector")
        // The pushed screen has no view until its transaction runs, so binding waits for it.
        waitUntil { screen.view != null }
        val binding = SnsFragmentDocTypeSelectorBinding.bind(screen.requireView())
        // DEU lists PASSPORT before ID_CARD in the settings, and the rows keep that order.
        waitUntil { binding.types() == listOf("Passport", "ID card") }
        assertEquals("Choose your document", binding.title.text.toString())
        assertEquals("Germany", binding.country.text.toString())

        binding.country.performClick()
        // The picker is a child of the selector, so it is found in childFragmentManager, not the
        // host's.
        waitUntil { screen.childFragmentManager.fragments.any { it is CountryPickerDialog && it.view != null } }
        val picker = SimplePickerBinding.bind(screen.childFragmentManager.fragments.single { it is CountryPickerDialog }.requireView())
        // One row per country in the settings. Waiting for all three avoids clicking before the
        // list is filled.
        waitUntil { picker.list.childCount == 3 }
        (0 until 3).map { picker.list.getChildAt(it) }.single { it.requireViewById<TextView>(R.id.nameView).text == "France" }.performClick()
        // France offers only PASSPORT, so the list shrinking to one row proves the types were
        // reloaded for the new country.
        waitUntil { binding.country.text == "France" && binding.types() == listOf("Passport") }

        binding.types.getChildAt(0).performClick()
        waitUntil { choice != null }
        // The result is compared by value to the country code and type key, not to the shown
        // labels.
        assertEquals(DocTypeSelectorViewModel.ItemState("FRA", "PASSPORT"), choice)
    }
}
