/*
 * Drives SNSHostActivity and the base screen classes under Robolectric against a local KycBackend
 * that serves a fixed set of English strings. setUp starts the backend and registers one applicant
 * before each test, and tearDown closes it afterwards, so every call to start relies on setUp
 * having run. Each test picks a first screen, builds the host intent with the registered token and
 * takes the activity to resumed. It then waits for backend strings to reach views, moves between
 * screens with navigateTo, or listens on the fragment manager for a request key to see results
 * come back. The nested fragments are minimal screens that give these cases a view model, a dialog
 * or instructions to work with.
 */
package com.ixrevan.sns.core.presentation

import com.ixrevan.sns.waitUntil
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.view.children
import android.widget.TextView
import com.ixrevan.sns.core.presentation.base.AppListener
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.core.presentation.base.ScreenConfig
import com.ixrevan.sns.core.presentation.base.StateHelper
import com.ixrevan.sns.core.presentation.base.StringProvider
import com.ixrevan.sns.internal.features.presentation.common.BaseInstructionsFragment
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.core.common.ScreenResult
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import kotlinx.coroutines.flow.flowOf
import com.ixrevan.sns.databinding.SnsFragmentSimplePreviewBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.HtmlFormatter
import com.ixrevan.sns.internal.core.common.TextLinkBinder
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd.MrtdExitConfirmationDialog
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * JUnit builds a new instance for each test, so every test gets its own backend and strings
 * object.
 */
@RunWith(RobolectricTestRunner::class)
class SNSHostActivityTest {
    /**
     * English strings the tests assert on by text: the preview's confirm and retake buttons, and
     * the MRTD exit alert's message and its two buttons.
     */
    private val strings = buildJsonObject {
        put("sns_preview_general_action_confirm", "Confirm")
        put("sns_preview_general_action_retake", "Retake")
        put("sns_mrtdscan_alert_aboutToExit", "Leave the chip scan?")
        put("sns_alert_action_confirm", "Leave")
        put("sns_alert_action_cancel", "Stay")
    }
    /**
     * Created with the instance, but not serving until setUp calls start.
     */
    private val backend = KycBackend(buildJsonObject {}, mapOf("en" to strings))
    /**
     * Assigned in setUp from start(); reading it earlier throws.
     */
    private lateinit var baseUrl: String

    @Before
    fun setUp() {
        // `start()` returns the base URL that every intent built in start points at.
        baseUrl = backend.start()
        backend.addApplicant("applicant-1", "token-1")
    }

    /**
     * Closes the backend after each test, including failed ones.
     */
    @After
    fun tearDown() = backend.close()

    /**
     * Each call writes a fresh 40 x 30 JPEG to its own temp file, so two previews never share a
     * file, which lets the result test tell which image came back.
     */
    private fun preview(): PhotoPreviewWithQuality {
        val file = File.createTempFile("photo", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return PhotoPreviewWithQuality(file, PhotoPreviewWithQuality.QualityCheckResult.OK, fromGallery = false, rotation = null)
    }

    /**
     * The token is fixed to "token-1", the one registered in setUp, and `setup()` takes the
     * activity to resumed.
     */
    private fun start(screen: Class<out HostedFragment>, arguments: Bundle?): SNSHostActivity {
        val intent = SNSHostActivity.intent(RuntimeEnvironment.getApplication(), baseUrl, "token-1", screen, arguments)
        return Robolectric.buildActivity(SNSHostActivity::class.java, intent).setup().get()
    }


    /**
     * The cast throws if the tag names no fragment or a fragment that is not a HostedFragment.
     */
    private fun SNSHostActivity.screen(tag: String) = supportFragmentManager.findFragmentByTag(tag) as HostedFragment

    /**
     * Binds the simple preview layout to the screen's existing view; this only works for screens
     * that inflate that layout.
     */
    private fun HostedFragment.previewBinding() = SnsFragmentSimplePreviewBinding.bind(requireView())

    /**
     * The first screen shows both backend strings, and its confirm closes the whole activity.
     */
    @Test
    fun screenOpensWithStringsFromTheBackend() {
        // The screen gets its photo and document type through the newInstance fragment's
        // arguments.
        val activity = start(SimplePreviewFragment::class.java, SimplePreviewFragment.newInstance(preview(), "IDENTITY").arguments)
        val binding = activity.screen(SNSHostActivity.SCREEN_TAG).previewBinding()

        // The primary button starts empty and gets its text once the strings have loaded off the
        // main thread.
        waitUntil { binding.primaryButton.text == "Confirm" }
        assertEquals("Retake", binding.secondaryButton.text)
        assertTrue(binding.secondaryButton.isShown)
        // The first screen's finish finishes the activity.
        binding.primaryButton.performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * A screen opened for a result covers the first one, and its confirm hands a result back to
     * the first screen and brings that screen back to the front.
     */
    @Test
    fun navigateToShowsTheNextScreenAndItsResultComesBack() {
        val activity = start(SimplePreviewFragment::class.java, SimplePreviewFragment.newInstance(preview(), "IDENTITY").arguments)
        val first = activity.screen(SNSHostActivity.SCREEN_TAG)
        var result: Bundle? = null
        // The listener is tied to the first screen's lifecycle, so a result is delivered only once
        // that screen is started again.
        activity.supportFragmentManager.setFragmentResultListener("request_photo_viewer", first) { _, bundle -> result = bundle }
        val image = preview()

        // `forResult` is reached through first's scope and is given the key the listener above
        // waits on; "viewer" is the tag the next screen is found by.
        first.navigateTo(with(first) { SimplePreviewFragment.newInstance(image, "IDENTITY").forResult("request_photo_viewer") }, "viewer")
        // The navigation transaction runs on the main looper, so it is idled before the screens'
        // states are read.
        shadowOf(Looper.getMainLooper()).idle()
        val next = activity.screen("viewer")
        assertTrue(next.isResumed)
        assertFalse(first.isResumed)

        val binding = next.previewBinding()
        waitUntil { binding.primaryButton.text == "Confirm" }
        binding.primaryButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Confirming the second preview hands back a PreviewUploadRequest for its own image file
        // under result_data. By then first is resumed again, so the next screen was taken off.
        assertEquals(DocumentPickResult.PreviewUploadRequest(image.file, null), result?.getParcelable("result_data"))
        assertTrue(first.isResumed)
    }

    /**
     * The assertion follows notifyResult with no looper idle, so the payload has reached the
     * listener by the time that call returns.
     */
    @Test
    fun notifiedResultReachesTheListeningScreen() {
        val activity = start(SimplePreviewFragment::class.java, SimplePreviewFragment.newInstance(preview(), "IDENTITY").arguments)
        val screen = activity.screen(SNSHostActivity.SCREEN_TAG)
        var payload: Any? = null
        activity.supportFragmentManager.setFragmentResultListener("instructions_request_key", screen) { _, bundle ->
            payload = bundle.getParcelable(AppListener.KEY_PAYLOAD)
        }
        val sent = DocumentPickResult.PreviewSuccess(null)

        // `appListener` is nullable, and `!!` fails the test if the screen has none.
        screen.appListener!!.notifyResult("instructions_request_key", null, sent)

        assertEquals(sent, payload)
    }

    /**
     * Instructions results come back to the same screen through onInstructionsAccepted.
     */
    @Test
    fun instructionsResultReachesTheScreenThatAskedForIt() {
        // InstructionsFragment reads no arguments, so none are passed.
        val activity = start(InstructionsFragment::class.java, null)
        val screen = activity.screen(SNSHostActivity.SCREEN_TAG) as InstructionsFragment
        val sent = DocumentPickResult.PreviewSuccess(null)

        // Even with null as its first argument, the screen receives success set to true together
        // with the same payload object.
        screen.submitInstructions(null, sent)

        assertEquals(listOf(true to sent), screen.accepted)
    }

    /**
     * The MRTD exit dialog shows the backend's alert strings and records a popup event. Navigating
     * away dismisses it, while the screen that holds it stays under SCREEN_TAG.
     */
    @Test
    fun alertDialogComponentShowsTheStringsAndGoesWithTheView() {
        val activity = start(ExitHostFragment::class.java, null)
        val screen = activity.screen(SNSHostActivity.SCREEN_TAG) as ExitHostFragment

        screen.exitDialog.showDialog()
        // The dialog may not be showing right after showDialog, so the test waits for it rather
        // than checking at once.
        waitUntil { screen.exitDialog.dialog?.isShowing == true }
        val dialog = screen.exitDialog.dialog!!
        // The message and the positive button text come from sns_mrtdscan_alert_aboutToExit and
        // sns_alert_action_confirm above.
        assertEquals("Leave the chip scan?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("Leave", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
        // The popup's analytics event is kept by the session's log cacher.
        val cached = File(activity.cacheDir, "SNSAnalytics.log")
        // The log file is written off the main thread, so it is polled until the event name
        // appears before the screen name is checked.
        waitUntil { cached.exists() && "popupShown" in cached.readText() }
        assertTrue("MrtdExitPopup" in cached.readText())

        // Navigating the activity itself to another screen dismisses the dialog and clears the
        // dialog reference.
        activity.navigateTo(SimplePreviewFragment.newInstance(preview(), "IDENTITY"), "next")
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        assertNull(screen.exitDialog.dialog)
        assertSame(screen, activity.supportFragmentManager.findFragmentByTag(SNSHostActivity.SCREEN_TAG))
    }

    /**
     * The activity's rotation request opens a rotation screen and hands back the file with its new
     * angle.
     */
    @Test
    fun rotationRequestTurnsTheImageAndHandsItBack() {
        val activity = start(ExitHostFragment::class.java, null)
        var result: Bundle? = null
        // The listener is owned by the activity, because requestRotation is an activity call
        // rather than a screen's.
        activity.supportFragmentManager.setFragmentResultListener("request_image_rotation", activity) { _, bundle -> result = bundle }
        val file = preview().file!!

        // The image starts at 0 degrees, and the rotation screen opens under the tag
        // sns_image_rotation.
        activity.requestRotation(file, 0, "IDENTITY", "request_image_rotation")
        shadowOf(Looper.getMainLooper()).idle()
        val binding = activity.screen("sns_image_rotation").previewBinding()
        waitUntil { binding.primaryButton.text == "Confirm" }
        // The bar's icons take its white tint.
        assertEquals(android.graphics.Color.WHITE, binding.toolbar.children.filterIsInstance<ImageButton>().single { it.contentDescription == "close" }.imageTintList?.defaultColor)
        // This single tap on the option button is the only turn made, so the 270 handed back is
        // what one tap makes of 0.
        binding.toolbar.children.filterIsInstance<ImageButton>().single { it.contentDescription == "option" }.performClick()
        binding.primaryButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The result carries the same file, as a Serializable under "file", and the angle as an
        // int under "rotation".
        assertEquals(file, result?.getSerializable("file"))
        assertEquals(270, result?.getInt("rotation"))
    }

    /**
     * A link in HTML text, once bound, reports its href to the handler when it is tapped.
     */
    @Test
    fun tappedLinkReachesItsHandler() {
        // A width of 1000 keeps the short text on one line, so a touch at y = 1 lands on the
        // link's line.
        val view = TextView(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT) }
        view.text = HtmlFormatter.fromHtml("Read <a href=\"https://terms.example/1\">the terms</a>")
        val clicked = mutableListOf<String>()
        // `bindLinks` sends each link tap to the lambda with the link's href.
        TextLinkBinder.bindLinks(view) { clicked += it }
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, 1000, view.measuredHeight)

        // The touch x is where the word "terms" starts, which is inside the link span.
        val x = view.layout.getPrimaryHorizontal(view.text.indexOf("terms"))
        // A down and an up at the same point make one tap on the span.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 1f, 0))
        }

        assertEquals(listOf("https://terms.example/1"), clicked)
    }

    /**
     * A view model screen opened for a result shows its state from the session strings, and its
     * finish returns a Dismiss to the opener.
     */
    @Test
    fun viewModelStateShowsAndItsFinishHandsTheResultBack() {
        val activity = start(ExitHostFragment::class.java, null)
        val opener = activity.screen(SNSHostActivity.SCREEN_TAG)
        var result: Any? = null
        // The result is read as a Serializable under BaseFragment.KEY_RESULT.
        activity.supportFragmentManager.setFragmentResultListener("step", opener) { _, bundle -> result = bundle.getSerializable(BaseFragment.KEY_RESULT) }

        opener.navigateTo(with(opener) { StepFragment().forResult("step") }, "step")
        shadowOf(Looper.getMainLooper()).idle()
        val step = activity.screen("step") as StepFragment
        // `shown` is set by handleState once observeState's flow yields the confirm string.
        waitUntil { step.shown == "Confirm" }
        // Done makes StepModel call finish with a Dismiss, which closes the step and resumes the
        // opener.
        step.viewModel.handleIntent(StepModel.Done)
        waitUntil { result != null }

        assertTrue(result is ScreenResult.Dismiss)
        assertTrue(opener.isResumed)
    }

    /**
     * Back presses and key presses are decided by the screen that is showing.
     */
    @Test
    fun shownScreenDecidesOnBackAndKeys() {
        val activity = start(StepFragment::class.java, null)
        val step = activity.screen(SNSHostActivity.SCREEN_TAG) as StepFragment
        // With keepOpen set, onFinishCalled returns false and the activity stays open.
        step.keepOpen = true

        // Back reaches the shown screen's onFinishCalled with the reason BACK before the activity
        // acts.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf(FinishReason.BACK), step.asked)
        assertFalse(activity.isFinishing)
        // The screen answers true for volume up, and the activity reports that key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null))

        step.keepOpen = false
        // Now onFinishCalled returns true, and because this is the first screen the activity
        // finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** A step whose view model builds its state from the session's strings and finishes it on request. */
    class StepModel(common: CommonRepository, dynamic: DynamicRepository) : StringProvider(common, dynamic) {
        /**
         * The one intent StepModel acts on.
         */
        object Done : ViewIntent
        /**
         * Holds the confirm string, or null when the config has no strings or lacks the key.
         */
        class Shown(val confirm: String?) : ViewState.Content()

        /**
         * A one-item flow, so the state is emitted once and never changes.
         */
        override fun observeState(config: ScreenConfig) = flowOf(Shown(config.strings?.getString("sns_preview_general_action_confirm")))

        override fun handleIntent(intent: ViewIntent) {
            /**
             * Any other intent is ignored.
             */
            if (intent == Done) finish(ScreenResult.Dismiss())
        }
    }

    /**
     * A plain FrameLayout is enough here, since the step is only checked through shown, asked and
     * its handlers.
     */
    class StepFragment : BaseViewModelFragment<ViewBinding, StepModel.Shown, StepModel>() {
        override val screen = Screen.Other
        /**
         * Lazy, so serviceLocator is only read the first time viewModel is used.
         */
        override val viewModel by lazy { StepModel(serviceLocator.commonRepository, serviceLocator.dynamicRepository) }
        /**
         * The last confirm string handed to handleState, which the tests poll.
         */
        var shown: String? = null
        var keepOpen = false
        /**
         * Every reason passed to onFinishCalled, in call order.
         */
        val asked = mutableListOf<FinishReason>()

        /**
         * The binding is just a bare FrameLayout, because the step has no layout of its own.
         */
        override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
            val root = FrameLayout(inflater.context)
            return ViewBinding { root }
        }

        override fun handleState(state: StepModel.Shown, savedInstanceState: Bundle?) {
            shown = state.confirm
        }

        /**
         * `also` records the reason first, then keepOpen is negated. A return of false keeps the
         * screen open, and true lets the finish go ahead.
         */
        override fun onFinishCalled(finishReason: FinishReason): Boolean = !keepOpen.also { asked += finishReason }

        /**
         * Returns true for volume up and false for every other key.
         */
        override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = keyCode == KeyEvent.KEYCODE_VOLUME_UP
    }

    /** A screen that shows instructions first and keeps what they handed back. */
    @Suppress("DEPRECATION")
    internal class InstructionsFragment : BaseInstructionsFragment<BasePresenter.PresentationState, StateHelper>() {
        /**
         * Screen.Other gives this screen a screen type without tying it to any feature.
         */
        override val screen = Screen.Other
        /**
         * A StateHelper whose state flow starts as null and is never set here.
         */
        override val viewModel by lazy {
            object : StateHelper(serviceLocator.commonRepository, serviceLocator.dynamicRepository) {
                override val state = MutableStateFlow<BasePresenter.PresentationState?>(null)
            }
        }
        /**
         * The success flag and payload of each onInstructionsAccepted call, in order.
         */
        val accepted = mutableListOf<Pair<Boolean, Parcelable?>>()

        override fun handleState(state: BasePresenter.PresentationState, savedInstanceState: Bundle?) = Unit

        override fun onInstructionsAccepted(success: Boolean, payload: Parcelable?) {
            accepted += success to payload
        }

        /**
         * A plain FrameLayout, since the test only needs the instructions callbacks.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    /** A screen of the MRTD flow holding its exit confirmation. */
    class ExitHostFragment : BaseFragment() {
        /**
         * Marks this as an MRTD screen, the kind that holds the exit dialog.
         */
        override val screen = Screen.MrtdScreen
        override val viewModel by lazy { BasePresenter(serviceLocator.commonRepository, serviceLocator.dynamicRepository) }
        /**
         * Built with two empty callbacks when the fragment is created, and shown only when a test
         * calls showDialog.
         */
        val exitDialog = MrtdExitConfirmationDialog(this, {}, {})

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }
}
