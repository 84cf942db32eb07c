/*
 * Exercises the E-KYC country screen against a local KycBackend. Each test serves settings whose
 * ekycConfig maps country codes to source lists, opens EkycFragment inside SNSHostActivity and
 * checks either the country rows or the failure message the screen renders. Country names come
 * from the "countries" object in the "en" strings.
 */
package com.ixrevan.sns.internal.features.presentation.preview

import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.SnsFragmentEkycBinding
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.EkycFragment
import com.ixrevan.sns.waitUntil
import android.widget.TextView
import androidx.core.view.children
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EkycTest {
    private val strings = buildJsonObject {
        put("sns_ekyc_country_title", "Choose your country")
        // Only these three codes have names; ITA, used in the tests, has none.
        put("countries", buildJsonObject { put("DEU", "Germany"); put("AUT", "Austria"); put("FRA", "France") })
    }

    /**
     * Each pair becomes one ekycConfig entry from the code to a JSON array of its source names,
     * e.g. "DEU" to listOf("eid") gives "DEU": ["eid"].
     */
    private fun sources(vararg countries: Pair<String, List<String>>) = buildJsonObject {
        put("ekycConfig", JsonObject(countries.associate { (code, list) -> code to JsonArray(list.map(::JsonPrimitive)) }))
    }

    /** Opens the E-KYC screen with [settings]; its binding once its texts are shown. */
    private fun open(settings: JsonObject, body: (SNSHostActivity, SnsFragmentEkycBinding) -> Unit) = KycBackend(settings, mapOf("en" to strings)).use { backend ->
        val baseUrl = backend.start()
        // The applicant is registered under the same token that the intent below passes to the
        // host.
        backend.addApplicant("applicant-1", "token-1")
        val intent = SNSHostActivity.intent(RuntimeEnvironment.getApplication(), baseUrl, "token-1", EkycFragment::class.java, null)
        val host = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
        // The screen is found by SCREEN_TAG, and the !! fails the test if the host did not add a
        // fragment under that tag.
        val binding = SnsFragmentEkycBinding.bind(host.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView())
        // A non-empty title shows the strings have been applied, so the body never checks views
        // that are still blank.
        waitUntil { binding.title.text.isNotEmpty() }
        body(host, binding)
    }

    @Test
    fun listsTheCountriesWithSourcesAndPickingOneFinishes() = open(sources("DEU" to listOf("eid"), "AUT" to emptyList(), "ITA" to listOf("spid"))) { host, binding ->
        val rows = binding.countries.children.map { it as TextView }.toList()
        // Only DEU is listed. AUT's list is empty, and ITA with "spid" alone is the case the next
        // test shows as "no sources configured".
        assertEquals(listOf("Germany"), rows.map { it.text.toString() })
        rows.single().performClick()
        // Choosing the single row is expected to close the host activity.
        waitUntil { host.isFinishing }
    }

    @Test
    fun noSourcesOrNoConfigShowTheFailure() {
        open(sources("ITA" to listOf("spid"))) { _, binding ->
            assertEquals("E-KYC init failed: no sources configured", binding.message.text.toString())
            // On failure no country rows are added.
            assertEquals(0, binding.countries.childCount)
        }
        // Settings without an ekycConfig key yield a message ending in "no eKycConfig".
        open(JsonObject(emptyMap())) { _, binding -> assertTrue(binding.message.text.endsWith("no eKycConfig")) }
    }
}
