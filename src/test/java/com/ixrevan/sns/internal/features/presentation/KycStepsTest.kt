/*
 * Drives whole screens inside SNSHostActivity against an in-process KycBackend. The tests cover
 * geolocation, the support contacts, the exit survey, restrictions, and the radio and check
 * behaviour of the ID documents adapter. Each test starts the activity with the backend URL, a
 * token and a screen class, then polls the visible texts with waitUntil because screens fill in
 * after asynchronous loads. The settings supply geo extra fields, survey options and support
 * items, and the strings supply the titles the tests look for.
 */
package com.ixrevan.sns.internal.features.presentation

import com.ixrevan.sns.shownTexts
import com.ixrevan.sns.waitUntil
import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.SnsFragmentExitSurveyBinding
import com.ixrevan.sns.internal.features.presentation.exitsurvey.ExitSurveyFragment
import com.ixrevan.sns.internal.features.presentation.exitsurvey.ExitSurveyViewModel
import com.ixrevan.sns.internal.features.presentation.geo.GeoFragment
import com.ixrevan.sns.internal.features.presentation.restrictions.RestrictionsFragment
import com.ixrevan.sns.internal.features.presentation.support.SupportFragment
import com.ixrevan.sns.internal.features.presentation.sumsubid.SNSSumsubIdDocumentItem
import com.ixrevan.sns.internal.features.presentation.sumsubid.ui.adapter.SumsubIdDocumentsAdapter
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import android.widget.CheckBox
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KycStepsTest {
    private val settings = buildJsonObject {
        // The extra fields lat and lon appear as "lat: 52.37" and "lon: 4.89" once a location is
        // found.
        put("geoExtraFields", buildJsonArray { add(JsonPrimitive("lat")); add(JsonPrimitive("lon")) })
        // Two option keys, each shown through its matching sns_exit_survey_option_<key> string
        // ("Too slow", "Privacy").
        put("exitSurveyOptions", buildJsonArray { add(JsonPrimitive("slow")); add(JsonPrimitive("privacy")) })
        put("supportItems", buildJsonArray {
            add(buildJsonObject { put("type", "email"); put("value", "help@example.com") })
            add(buildJsonObject { put("type", "phone"); put("value", "+100200") })
        })
    }
    private val strings = buildJsonObject {
        put("sns_geolocation_detection_title", "Your location")
        put("sns_geolocation_unavailable_title", "Location unavailable")
        put("sns_support_email_title", "Email")
        put("sns_restriction_title", "Verification stopped")
        put("sns_restriction_tooManyAttempts", "Too many attempts")
        put("sns_exit_survey_title", "Why are you leaving?")
        put("sns_exit_survey_option_slow", "Too slow")
        put("sns_exit_survey_option_privacy", "Privacy")
        put("sns_exit_survey_action_continue", "Continue")
        put("sns_exit_survey_action_skip", "Skip")
        put("sns_exit_survey_thanks", "Thank you")
        put("sns_support_phone_title", "Phone")
    }
    private val backend = KycBackend(settings, mapOf("en" to strings))
    private lateinit var baseUrl: String
    private lateinit var applicant: KycBackend.Applicant
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
    }

    @After
    fun tearDown() = backend.close()

    /**
     * Builds the launch intent through SNSHostActivity.intent and takes the activity through
     * create, start and resume with setup().
     */
    private fun start(screen: Class<out Fragment>, arguments: Bundle? = null): SNSHostActivity {
        val intent = SNSHostActivity.intent(app, baseUrl, "token-1", screen, arguments)
        return Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
    }


    private fun SNSHostActivity.texts() = window.decorView.shownTexts()

    /**
     * Grants fine location, enables GPS and sets a last-known fix at 52.37, 4.89. The mock flag
     * sets Location.isMock so the screen can report it.
     */
    private fun locate(mock: Boolean) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89; accuracy = 5f; isMock = mock }
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    @Test
    fun geolocationSendsTheLocationAndShowsTheReturnedFields() {
        locate(mock = false)
        val activity = start(GeoFragment::class.java)

        waitUntil { "lat: 52.37" in activity.texts() }
        assertTrue("lon: 4.89" in activity.texts())
        assertTrue("Your location" in activity.texts())
        // The backend stores the location it received as JSON. The number between "lat": and the
        // next comma must equal the latitude that was sent.
        assertEquals(52.37, applicant.location.toString().substringAfter("\"lat\":").substringBefore(",").toDouble(), 0.0)
    }

    @Test
    fun geolocationWithoutALocationShowsUnavailable() {
        // The permission is granted but no last-known fix is set, so the screen shows the
        // unavailable title and nothing reaches the backend.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = start(GeoFragment::class.java)

        waitUntil { "Location unavailable" in activity.texts() }
        assertEquals(null, applicant.location)
    }

    @Test
    fun geolocationReportsAMockLocation() {
        locate(mock = true)
        val activity = start(GeoFragment::class.java)

        waitUntil { "lat: 52.37" in activity.texts() }
        // A mock fix is expected to produce an Analytics log line for the Geolocation action with
        // is_mock_geo=true.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { "action=Geolocation" in it.msg && "is_mock_geo=true" in it.msg })
    }

    @Test
    fun supportListsItsContactsFromSettings() {
        val activity = start(SupportFragment::class.java)

        waitUntil { "Email\nhelp@example.com" in activity.texts() }
        assertTrue("Phone\n+100200" in activity.texts())
    }

    /**
     * Binds the exit survey layout on the current screen fragment, which the host adds under
     * SCREEN_TAG.
     */
    private fun SNSHostActivity.exitSurvey() =
        SnsFragmentExitSurveyBinding.bind(supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!.requireView())

    @Test
    fun exitSurveyListsItsOptions() {
        val activity = start(ExitSurveyFragment::class.java)

        // Waits until both option views are added.
        waitUntil { activity.exitSurvey().options.childCount == 2 }
        // The visible texts are, in order, the title, the two options and the two actions.
        // Continue stays disabled while nothing is checked.
        assertEquals(listOf("Why are you leaving?", "Too slow", "Privacy", "Continue", "Skip"), activity.texts())
        assertFalse(activity.exitSurvey().continueButton.isEnabled)
    }

    @Test
    fun exitSurveyContinueSendsTheCheckedOptionsAndFinishesAfterTheThanks() {
        val activity = start(ExitSurveyFragment::class.java)
        waitUntil { activity.exitSurvey().options.childCount == 2 }

        (activity.exitSurvey().options.getChildAt(1) as CheckBox).performClick()
        waitUntil { activity.exitSurvey().continueButton.isEnabled }
        activity.exitSurvey().continueButton.performClick()

        waitUntil { "Thank you" in activity.texts() }
        val screen = activity.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG) as ExitSurveyFragment
        // The success state holds the thanks text and the set of checked option keys.
        assertEquals(ExitSurveyViewModel.ViewState.Success("Thank you", setOf("privacy")), screen.viewModel.viewState.value)
        assertFalse(activity.isFinishing)
        // The activity keeps running while the thanks text shows and finishes only after the main
        // looper advances by two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exitSurveySkipFinishes() {
        val activity = start(ExitSurveyFragment::class.java)
        waitUntil { activity.exitSurvey().options.childCount == 2 }

        activity.exitSurvey().skipButton.performClick()

        // Skip finishes the activity without any option being checked.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun restrictionsShowTheStateTheBackendGives() {
        // Adds three IDENTITY documents, each with the review key badPhoto, and the screen must
        // then show the tooManyAttempts reason.
        repeat(3) { applicant.documents += KycBackend.Document(it, "IDENTITY", buildJsonObject {}, null, ByteArray(0), listOf("badPhoto"), emptyList()) }
        val activity = start(RestrictionsFragment::class.java)

        waitUntil { "Too many attempts" in activity.texts() }
        // Only the title and the reason are visible on the screen.
        assertEquals(listOf("Verification stopped", "Too many attempts"), activity.texts())
    }

    @Test
    fun idDocumentListActsAsARadioGroupPerGroup() {
        // SupportFragment only provides a host activity, because setContentView replaces its
        // content with the list.
        val activity = start(SupportFragment::class.java)
        val picked = mutableListOf<SNSSumsubIdDocumentItem>()
        // A title row, two selectable rows in group "a" with the first selected, one selected row
        // in group "b", and one check row.
        val rows = mutableListOf(
            SNSSumsubIdDocumentItem.SumsubIdTitleItem("Documents", "Pick one per group"),
            SNSSumsubIdDocumentItem.SumsubIdSelectableItem("Passport", "a", isSelected = true),
            SNSSumsubIdDocumentItem.SumsubIdSelectableItem("ID card", "a"),
            SNSSumsubIdDocumentItem.SumsubIdSelectableItem("Bill", "b", isSelected = true),
            SNSSumsubIdDocumentItem.SumsubIdCheckItem("Keep", "Use it again"),
        )
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = SumsubIdDocumentsAdapter { picked += it }.also { it.submitList(rows) }
        }
        activity.setContentView(list)
        // All five rows must be laid out before children are read by index.
        waitUntil { list.childCount == 5 }
        // Children 1 to 3 are the selectable rows, shown as RadioButtons.
        fun radios() = (1..3).map { (list.getChildAt(it) as RadioButton).isChecked }
        assertEquals(listOf(true, false, true), radios())

        // Tapping "ID card" unchecks "Passport" in group "a" but leaves "Bill" in group "b"
        // checked. The row objects' isSelected values change in the submitted list itself.
        list.getChildAt(2).performClick()
        waitUntil { radios() == listOf(false, true, true) }
        assertEquals(listOf(false, true, true), rows.drop(1).take(3).map { (it as SNSSumsubIdDocumentItem.SumsubIdSelectableItem).isSelected })
        // Tapping the check row sets its isChecked, and the listener has received the picked ID
        // card row and then this row.
        list.getChildAt(4).performClick()
        assertEquals(listOf(rows[2], rows[4]), picked)
        assertTrue((rows[4] as SNSSumsubIdDocumentItem.SumsubIdCheckItem).isChecked)
    }
}
