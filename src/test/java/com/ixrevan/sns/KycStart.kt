/*
 * Starts the SDK's host activity under Robolectric and prints what it shows. A local KycBackend is
 * started inside `use`, so it is closed when the block ends. It serves only the two preview button
 * strings for English, and one applicant is registered under the token the intent later carries. A
 * small JPEG is written and wrapped as a preview, and the host intent gets the simple preview
 * fragment's arguments. The activity is then taken to resumed, and the main looper is pumped until
 * the primary button's text arrives, before the four lines are printed.
 */
package com.ixrevan.sns

import android.graphics.Bitmap
import android.os.Looper
import com.ixrevan.sns.core.presentation.SNSHostActivity
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start of the KYC SDK: starts its host activity under Robolectric on the document preview
 * screen against the backend stand-in, and prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class KycStart {
    @Test
    fun start() {
        // These are the keys the preview's two buttons read, so the wait below can tell from the
        // primary button that the strings arrived.
        val strings = buildJsonObject {
            put("sns_preview_general_action_confirm", "Confirm")
            put("sns_preview_general_action_retake", "Retake")
        }
        // `use` closes the backend when the block ends, whether it returns or throws.
        KycBackend(buildJsonObject {}, mapOf("en" to strings)).use { backend ->
            val baseUrl = backend.start()
            // The same token is passed to the intent below, which ties the activity's session to
            // this applicant.
            backend.addApplicant("applicant-1", "token-1")
            val photo = File.createTempFile("photo", ".jpg")
            // A 64 x 48 bitmap compressed as JPEG at quality 90 gives the preview a real image
            // file to load.
            photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Quality OK, not from the gallery, and no rotation.
            val preview = PhotoPreviewWithQuality(photo, PhotoPreviewWithQuality.QualityCheckResult.OK, false, null)
            val intent = SNSHostActivity.intent(
                RuntimeEnvironment.getApplication(), baseUrl, "token-1",
                SimplePreviewFragment::class.java, SimplePreviewFragment.newInstance(preview, "IDENTITY").arguments,
            )
            // `setup()` runs create, start and resume, so the first screen is attached and has a
            // view before it is looked up.
            val activity = Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
            // The first screen is added under SCREEN_TAG, and `!!` stops the run if nothing is
            // there.
            val screen = activity.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG)!!
            val binding = SnsFragmentSimplePreviewBinding.bind(screen.requireView())
            // The texts load from the backend off the main thread.
            var waited = 0
            // At most 500 rounds of about 10 ms, so roughly 5 s. Unlike waitUntil, a timeout does
            // not throw: the loop falls through and the prints show whatever text is present.
            while (binding.primaryButton.text.isEmpty() && waited++ < 500) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // The theme id is read from the activity's manifest entry and printed by its resource
            // entry name.
            println("activity: ${activity.javaClass.name} (theme ${activity.resources.getResourceEntryName(activity.packageManager.getActivityInfo(activity.componentName, 0).theme)})")
            println("backend:  $baseUrl")
            println("screen:   ${screen.javaClass.simpleName} showing ${photo.name}")
            println("buttons:  \"${binding.primaryButton.text}\", \"${binding.secondaryButton.text}\"")
        }
    }
}
