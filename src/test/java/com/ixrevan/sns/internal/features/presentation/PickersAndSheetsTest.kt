package com.ixrevan.sns.internal.features.presentation

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.databinding.SnsWarningBottomSheetBinding
import com.ixrevan.sns.internal.features.presentation.common.WarningBottomSheet
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickersAndSheetsTest {
    private val strings = buildJsonObject {
        put("sns_countries_search_placeholder", "Search")
    }
    private val backend = KycBackend(buildJsonObject {}, mapOf("en" to strings))
    private lateinit var activity: SNSHostActivity

    @Before
    fun setUp() {
        val baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
        val intent = SNSHostActivity.intent(RuntimeEnvironment.getApplication(), baseUrl, "token-1", Fragment::class.java, null)
        activity = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() = backend.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper while the strings load off it. */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun warningSheetShowsItsWarningAndRunsOnHiddenWhenHidden() {
        val sheet = SNSCommonBottomSheetView(activity)
        activity.requireViewById<FrameLayout>(R.id.sns_container).addView(sheet)
        var hidden = 0

        WarningBottomSheet(sheet) { hidden++ }.show("Photo is blurry", "Try again")
        val binding = SnsWarningBottomSheetBinding.bind(sheet)
        assertTrue(sheet.isShown)
        assertNotNull(binding.icon.drawable)
        assertEquals("Photo is blurry", binding.title.text.toString())
        assertEquals("Try again", binding.button.text.toString())

        sheet.performClick() // a touch outside does not close it
        assertEquals(0, hidden)
        binding.button.performClick()

        assertFalse(sheet.isShown)
        assertEquals(1, hidden)
    }
}
