/*
 * UI tests for the single and multi country picker, the simple picker, the warning bottom sheet,
 * the agreement bottom sheet and the agreement text formatter. They are hosted in an
 * SNSHostActivity started with a plain Fragment as its screen. The backend strings supply the
 * search hint, a confirm label with a {count} placeholder, and country names under a nested
 * "countries" object. idle() drains the main looper so that showing and dismissing dialogs takes
 * effect before views are bound or checked.
 */
package com.ixrevan.sns.internal.features.presentation

import com.ixrevan.sns.waitUntil
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.databinding.AgreementBottomSheetBinding
import com.ixrevan.sns.databinding.SimplePickerBinding
import com.ixrevan.sns.databinding.SnsWarningBottomSheetBinding
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteAgreementContent
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.presentation.dialogs.bottomsheet.AgreementBottomSheet
import com.ixrevan.sns.internal.features.presentation.utils.AgreementTextFormatter
import com.ixrevan.sns.internal.features.presentation.utils.AgreementTextFormatter.AgreementAction
import com.ixrevan.sns.internal.features.presentation.common.WarningBottomSheet
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPicker
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerDialog
import com.ixrevan.sns.internal.features.presentation.simplepicker.SimplePickerDialog
import com.ixrevan.sns.internal.features.presentation.simplepicker.SimplePickerItem
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.coroutines.runBlocking
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class PickersAndSheetsTest {
    private val strings = buildJsonObject {
        put("sns_countries_search_placeholder", "Search")
        put("sns_countries_action_selectNothing", "Select none")
        put("sns_countries_action_selectMultiple", "Select {count}")
        // Nested names are read back through dotted keys such as "countries.DEU".
        put("countries", buildJsonObject { put("DEU", "Germany"); put("AUT", "Austria"); put("FRA", "France") })
    }
    private val backend = KycBackend(buildJsonObject {}, mapOf("en" to strings))
    private lateinit var activity: SNSHostActivity

    @Before
    fun setUp() {
        val baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
        // A bare Fragment leaves the host empty, so each test adds its own dialog or view.
        val intent = SNSHostActivity.intent(RuntimeEnvironment.getApplication(), baseUrl, "token-1", Fragment::class.java, null)
        activity = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() = backend.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** The countries of the backend's strings, as a form would list them. */
    private fun countries(): List<CountryItem> {
        // The config is fetched through the activity's container, so the names come from the
        // backend strings.
        val strings = runBlocking { activity.getAppContainer()!!.dynamicRepository.getConfig().strings }
        return listOf("DEU", "AUT", "FRA").map { CountryItem(it, strings["countries.$it"]!!) }
    }

    private fun show(dialog: DialogFragment): SimplePickerBinding {
        // Showing a dialog is a fragment transaction, so the looper must go idle before
        // requireView() can return the dialog's view.
        dialog.show(activity.supportFragmentManager, "picker")
        idle()
        return SimplePickerBinding.bind(dialog.requireView())
    }

    /**
     * Reads the text of the view with the given id in every row that is laid out.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).requireViewById<TextView>(id).text.toString() }

    @Test
    fun countryPickerListsSortedCountriesFiltersAndReturnsTheTappedOne() {
        var picked: CountryItem? = null
        // France is preselected in single mode. The list must still be sorted by name, the confirm
        // button stays hidden, and the preselection alone does not call the listener.
        val dialog = CountryPickerDialog.createSingle(countries(), setOf(CountryItem("FRA", "France")), object : CountryPicker.SingleListener {
            override fun onItemSelected(item: CountryItem) { picked = item }
            override fun onDismiss() {}
        })
        val binding = show(dialog)
        waitUntil { binding.list.childCount == 3 }
        assertEquals(listOf("Austria", "France", "Germany"), binding.list.texts(R.id.nameView))
        assertEquals(View.GONE, binding.confirmButton.visibility)
        // The preselected country is no pick.
        assertNull(picked)
        assertTrue(dialog.isAdded)
        waitUntil { binding.search.editText!!.hint == "Search" }

        // "an" matches France and Germany but not Austria.
        binding.search.editText!!.setText("an")
        waitUntil { binding.list.childCount == 2 }
        assertEquals(listOf("France", "Germany"), binding.list.texts(R.id.nameView))
        // Child 1 of the filtered list is Germany. Tapping it reports the country and closes the
        // dialog.
        binding.list.getChildAt(1).performClick()
        idle()

        assertEquals(CountryItem("DEU", "Germany"), picked)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun countryPickerInMultiModeReturnsTheCheckedCountries() {
        var picked: List<CountryItem>? = null
        val items = countries()
        // The launcher shows the dialog by itself, so the test finds it among the activity's
        // fragments.
        CountryPicker.Launcher.launch(activity, items, setOf(items[2]), object : CountryPicker.SelectionListener {
            override fun onItemsSelected(items: List<CountryItem>) { picked = items }
            override fun onDismiss() {}
        })
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CountryPickerDialog>().single()
        val binding = SimplePickerBinding.bind(dialog.requireView())
        // The confirm label fills {count} with 1 because France starts out checked.
        waitUntil { binding.list.childCount == 3 && binding.confirmButton.text == "Select 1" }
        // The checked country comes first.
        assertEquals(listOf("France", "Austria", "Germany"), binding.list.texts(R.id.nameView))

        // Checking Austria raises the count to 2. The result lists France first and Austria after
        // it.
        binding.list.getChildAt(1).performClick()
        waitUntil { binding.confirmButton.text == "Select 2" }
        binding.confirmButton.performClick()
        idle()

        assertEquals(listOf(CountryItem("FRA", "France"), CountryItem("AUT", "Austria")), picked)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun simplePickerFiltersAndReturnsTheTappedItemThenCloses() {
        var picked: SimplePickerItem? = null
        var dismissed = false
        val items = listOf(SimplePickerItem("1", "Passport"), SimplePickerItem("2", "ID card"), SimplePickerItem("3", "Driving licence"))
        val dialog = SimplePickerDialog.newInstance(items, object : SimplePickerDialog.SimplePickerListener {
            override fun onItemSelected(item: SimplePickerItem) { picked = item }
        }) { dismissed = true }
        val binding = show(dialog)
        waitUntil { binding.list.childCount == 3 }

        // " CARD " matches only "ID card", so the filter ignores surrounding spaces and case.
        binding.search.editText!!.setText(" CARD ")
        waitUntil { binding.list.childCount == 1 }
        assertEquals(listOf("ID card"), binding.list.texts(R.id.label))
        binding.list.getChildAt(0).performClick()
        idle()

        assertEquals(items[1], picked)
        assertTrue(dismissed)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun warningSheetShowsItsWarningAndRunsOnHiddenWhenHidden() {
        val sheet = SNSCommonBottomSheetView(activity)
        // The sheet has to be attached to the activity's container, or isShown could never be
        // true.
        activity.requireViewById<FrameLayout>(R.id.sns_container).addView(sheet)
        var hidden = 0

        // The lambda counts how many times the sheet is hidden.
        WarningBottomSheet(sheet) { hidden++ }.show("Photo is blurry", "Try again")
        val binding = SnsWarningBottomSheetBinding.bind(sheet)
        assertTrue(sheet.isShown)
        assertNotNull(binding.icon.drawable)
        assertEquals("Photo is blurry", binding.title.text.toString())
        assertEquals("Try again", binding.button.text.toString())

        // Clicking the sheet itself must neither hide it nor call the callback.
        sheet.performClick() // a touch outside does not close it
        assertEquals(0, hidden)
        // The action button hides the sheet and runs the callback exactly once.
        binding.button.performClick()

        assertFalse(sheet.isShown)
        assertEquals(1, hidden)
    }

    @Test
    fun agreementSheetShowsHtmlOrLinkedTextAndHandsLinksToTheListener() {
        // HTML content is loaded into the WebView as data, and the header stays hidden.
        AgreementBottomSheet.newInstance("<h1>Terms</h1><p>All of them.</p>").show(activity.supportFragmentManager, "html")
        idle()
        var binding = AgreementBottomSheetBinding.bind(activity.supportFragmentManager.findFragmentByTag("html")!!.requireView())
        assertEquals("<h1>Terms</h1><p>All of them.</p>", shadowOf(binding.webView).lastLoadDataWithBaseURL.data)
        assertEquals(View.GONE, binding.headerView.visibility)

        // Plain text goes to the TextView, with the URL turned into a link and the content
        // container hidden.
        AgreementBottomSheet.newInstance("Read https://example.com/terms").show(activity.supportFragmentManager, "text")
        idle()
        binding = AgreementBottomSheetBinding.bind(activity.supportFragmentManager.findFragmentByTag("text")!!.requireView())
        val text = binding.textView
        assertEquals("Read https://example.com/terms", text.text.toString())
        assertEquals(View.GONE, binding.contentContainer.visibility)
        // A tap on the link, at the end of the line.
        val x = text.totalPaddingLeft + text.layout.getPrimaryHorizontal(text.text.length - 2)
        val y = text.totalPaddingTop + text.layout.getLineBaseline(0).toFloat()
        val up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)
        text.movementMethod.onTouchEvent(text, text.text as Spannable, up)

        // The link is expected to open as an ACTION_VIEW intent for the URL.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/terms", opened.dataString)

        // Closing it by Back is tracked.
        (activity.supportFragmentManager.findFragmentByTag("text") as DialogFragment).requireDialog().cancel()
        idle()
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { "action=dismissed, screen=AgreementScreen" in it.msg })
    }

    @Test
    fun agreementTextsAreBuiltFromTheSettingsAndAgreements() {
        // The "agreements" group holds the templates: gdpr with {link} and {privacyLink}, the two
        // labels that fill them, note with {link}, and the modal subtitle.
        val settings = AgreementsSettings(
            mapOf(
                "agreements" to mapOf(
                    "gdpr" to "I accept {link} and {privacyLink}.",
                    "buttonLabel" to "the terms",
                    "privacyPolicyPrivacyLabel" to "the privacy notice",
                    "note" to "Data goes abroad, see {link}.",
                    "modalSubTitle" to "Please read:",
                ),
            ),
        )
        // The agreements are keyed by their template paths. The first has HTML and a privacy link,
        // and the second has a URL and the key customPrivacyNote.
        val agreements = listOf(
            Agreement("agreements.gdpr", content = RemoteAgreementContent(html = "<p>GDPR</p>", privacyLink = "https://example.com/privacy")),
            Agreement("agreements.note", content = RemoteAgreementContent(url = "https://example.com/note", keys = listOf("customPrivacyNote"))),
        )
        val formatter = AgreementTextFormatter(ExtensionsRepository())

        val footer = formatter.buildFooter(settings, agreements, 0)
        assertEquals("I accept the terms and the privacy notice.\nData goes abroad, see agreement-content://1.", footer.text.toString())
        assertTrue(footer.hasCustomNotes)
        val links = (footer.text as Spannable).getSpans(0, footer.text.length, URLSpan::class.java).map { it.url }
        assertEquals(listOf("agreement-content://0", "https://example.com/privacy"), links)
        assertEquals(AgreementAction.ShowContent("<p>GDPR</p>"), formatter.parseAction(links[0], agreements))

        // The modal text puts the subtitle first and then each agreement's text on its own line.
        val modal = formatter.buildModalText(settings, agreements).toString()
        // Markdown makes the agreements a list.
        assertEquals("Please read:\nI accept the terms and the privacy notice.\nData goes abroad, see agreement-content://1.", modal)
    }
}
