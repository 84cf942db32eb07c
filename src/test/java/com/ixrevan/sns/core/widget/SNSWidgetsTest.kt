/*
 * Checks the SDK's custom views inside a plain AppCompatActivity themed with Theme_SNS. It covers
 * their default tints and sizes from resources, how a global SNSMobileSDK.theme overrides them,
 * and how they behave under touch, layout and animation. Views go on screen through show, which
 * sets them as content and moves the main looper. Animations are advanced with idle, which steps
 * 16 ms at a time, so idle(10) is one step and idle(1200) is 76 steps. After changing the global
 * theme, each test builds a new view or sets the property again before it checks. The theme is
 * reset to null after every test, so overrides never carry over.
 */
package com.ixrevan.sns.core.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.text.SpannableString
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.theme.SNSTheme
import com.ixrevan.sns.core.theme.SNSThemeColor
import com.ixrevan.sns.core.widget.applicantData.SNSApplicantDataActionView
import com.ixrevan.sns.core.widget.applicantData.SNSApplicantDataMultipleCountrySelectionFieldView
import com.ixrevan.sns.core.widget.applicantData.SNSApplicantDataSubtitleView
import com.ixrevan.sns.core.widget.applicantData.SNSApplicantDataTitleView
import com.ixrevan.sns.core.widget.applicantData.SNSDividerView
import com.ixrevan.sns.core.widget.camera.SNSCornersOverlayView
import com.ixrevan.sns.core.widget.camera.SNSPhotoMadeOverlay
import com.ixrevan.sns.databinding.SimplePickerBinding
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerDialog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Most tests are plain view checks; only the corners overlay test switches to native graphics to
 * read drawn pixels.
 */
@RunWith(RobolectricTestRunner::class)
class SNSWidgetsTest {
    /**
     * The checked state set, used to read the checked colour out of a tint list.
     */
    private val checked = intArrayOf(android.R.attr.state_checked)

    /**
     * The theme is set before setup, so the activity is created with Theme_SNS and views built in
     * it resolve the SDK's attributes.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_SNS) }.setup().get()

    /**
     * Resolves a colour resource through the activity's theme.
     */
    private fun color(id: Int) = activity.getColor(id)

    /** Moves the clock on a frame at a time, so that a paused choreographer draws each frame. */
    private fun idle(ms: Long) = repeat((ms / 16).toInt() + 1) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    /**
     * Idles one frame after setting the content, so the view is measured and laid out before its
     * sizes are read.
     */
    private fun show(view: View): View {
        activity.setContentView(view)
        idle(10)
        return view
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    fun tearDown() {
        // The theme is global on SNSMobileSDK, and resetting it keeps one test's override away
        // from the next.
        SNSMobileSDK.theme = null
    }

    /**
     * The checked colour comes from sns_primary through the style and the unchecked colour from
     * sns_contentWeak. A FIELD_CONTENT theme colour changes only the checked colour of a box built
     * afterwards.
     */
    @Test
    fun checkBoxTintedByTheStyleThenBySdkTheme() {
        val row = LinearLayout(activity)
        LayoutInflater.from(activity).inflate(R.layout.sns_layout_labeled_checkbox, row, true)
        val box = row.requireViewById<CheckBox>(R.id.sns_checkbox)
        assertTrue(box is SNSCheckBox)
        assertEquals(color(R.color.sns_primary), box.buttonTintList!!.getColorForState(checked, 0))
        assertEquals(color(R.color.sns_contentWeak), box.buttonTintList!!.defaultColor)

        // Only a box built after this line is expected to carry the red checked tint.
        SNSMobileSDK.theme = SNSTheme(colors = mapOf(SNSColorElement.FIELD_CONTENT to SNSThemeColor(Color.RED)))
        val themed = SNSCheckBox(activity)
        assertEquals(Color.RED, themed.buttonTintList!!.getColorForState(checked, 0))
        assertEquals(color(R.color.sns_contentWeak), themed.buttonTintList!!.defaultColor)
    }

    /**
     * A tap on the label toggles the box and reports it, setting isChecked from code reports
     * nothing, and a tap on a link reports its URL.
     */
    @Test
    fun labeledCheckBoxTogglesFromItsLabelQuietlyFromCodeAndHandsOnLinks() {
        val box = SNSLabeledCheckBox(activity)
        show(FrameLayout(activity).apply { addView(box, FrameLayout.LayoutParams(1000, FrameLayout.LayoutParams.WRAP_CONTENT)) })
        val reported = mutableListOf<Boolean>()
        val links = mutableListOf<String>()
        box.onCheckedChanged = { reported += it }
        box.onLinkClicked = { links += it }
        // The span covers characters 13 to 18, the word "terms".
        box.text = SpannableString("I accept the terms").apply { setSpan(URLSpan("https://terms.example/2"), 13, 18, 0) }
        idle(10)
        val label = box.requireViewById<TextView>(R.id.sns_checkbox_text)

        label.performClick()
        assertTrue(box.isChecked)
        box.isChecked = false
        // Only the tap's true was reported; the false set from code was not.
        assertEquals(listOf(true), reported)

        // x is the position of character 15, inside "terms", shifted by the left padding because
        // layout positions exclude padding. y is one pixel inside the top padding, on the first
        // line.
        val x = label.layout.getPrimaryHorizontal(15) + label.totalPaddingLeft
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            label.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, label.totalPaddingTop + 1f, 0))
        }
        assertEquals(listOf("https://terms.example/2"), links)
    }

    /**
     * Dividers default to a 1 px line in sns_listSeparator, and a theme can set both the height
     * and the colour.
     */
    @Test
    fun dividersTakeTheThemeOrTheirResources() {
        val plain = SNSDividerView(activity)
        assertEquals(1, plain.getChildAt(0).layoutParams.height)
        assertEquals(color(R.color.sns_listSeparator), (plain.getChildAt(0).background as android.graphics.drawable.ColorDrawable).color)

        SNSMobileSDK.theme = SNSTheme(
            colors = mapOf(SNSColorElement.CONTENT_WEAK to SNSThemeColor(Color.GREEN)),
            metrics = mapOf(SNSMetricElement.LIST_SEPARATOR_HEIGHT to 3.5f),
        )
        // The metric 3.5 becomes a height of 3, so the fraction is dropped rather than rounded up.
        val divider = SNSDividerView(activity).getChildAt(0)
        assertEquals(3, divider.layoutParams.height)
        assertEquals(Color.GREEN, (divider.background as android.graphics.drawable.ColorDrawable).color)

        // The divider with text takes the same themed line, and its text view is visible only
        // while it has text.
        val withText = SNSDividerWithTextView(activity)
        val (left, text) = withText.requireViewById<View>(R.id.left) to withText.requireViewById<TextView>(R.id.text)
        assertEquals(3, left.layoutParams.height)
        assertEquals(Color.GREEN, (left.background as android.graphics.drawable.ColorDrawable).color)
        withText.setText("or")
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals("or", text.text)
        // Null text hides the text view with GONE rather than showing it empty.
        withText.setText(null)
        assertEquals(View.GONE, text.visibility)
    }

    /**
     * Without a theme the bar has no progress tint, and PROGRESS_BAR_TINT gives it one.
     */
    @Test
    fun progressBarTintedByTheme() {
        assertEquals(null, SNSHorizontalProgressBarView(activity).progressTintList)
        SNSMobileSDK.theme = SNSTheme(colors = mapOf(SNSColorElement.PROGRESS_BAR_TINT to SNSThemeColor(Color.BLUE)))
        assertEquals(Color.BLUE, SNSHorizontalProgressBarView(activity).progressTintList!!.defaultColor)
    }

    /**
     * The start icon is placed next to the edit text, and the text's start padding makes room for
     * the margin plus the icon.
     */
    @Test
    fun startIconSitsInTheFieldAndPadsTheText() {
        // An 8 px start margin, so the padding checked below is 8 plus the icon's measured width.
        val layout = SNSTextInputLayoutStartIconWorkaround(activity).apply { iconMarginStart = 8 }
        val editText = TextInputEditText(layout.context)
        layout.addView(editText)
        val icon = activity.getDrawable(R.drawable.sns_ic_search)
        layout.setStartIconDrawable(icon)
        show(FrameLayout(activity).apply { addView(layout) })
        idle(10)

        assertSame(editText.parent, layout.startIconView.parent)
        assertSame(icon, layout.startIconView.drawable)
        assertTrue(layout.startIconView.width > 8)
        // For example, an icon 24 px wide gives a start padding of 32.
        assertEquals(8 + layout.startIconView.width, editText.paddingStart)
    }

    /**
     * The country field picks several countries from the picker dialog and joins their names. The
     * flag is shown only when exactly one country is selected.
     */
    @Test
    fun countryFieldPicksSeveralCountriesJoinedWithAFlagOnlyForOne() {
        val items = listOf(CountryItem("AUT", "Austria"), CountryItem("FRA", "France"))
        val field = SNSApplicantDataMultipleCountrySelectionFieldView(activity).apply { this.items = items }
        show(field)
        val edit = field.getEditText()!!
        val flag = (field.getInputLayout() as SNSFlaggedInputLayout).flagView
        // A down and an up on the edit text open the country picker dialog.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        }
        idle(10)
        // `single()` fails if the touch opened no picker or opened more than one.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CountryPickerDialog>().single()
        val picker = SimplePickerBinding.bind(dialog.requireView())
        // Lets the picker's list lay out its rows before they are clicked.
        idle(100)
        // Clicking the first two rows selects Austria and France.
        picker.list.getChildAt(0).performClick()
        picker.list.getChildAt(1).performClick()
        idle(100)
        picker.confirmButton.performClick()
        idle(10)
        // The names are joined with ", ", and with two countries the flag has no drawable.
        assertEquals("Austria, France", edit.text.toString())
        assertEquals(null, flag.drawable)

        // Setting selectedCountries from code updates the text and the flag the same way a pick
        // does.
        field.selectedCountries = items.take(1)
        assertEquals("Austria", edit.text.toString())
        assertNotEquals(null, flag.drawable)
    }

    /**
     * The action row's text, icon and tint, and the title and subtitle rows' labels, reach their
     * child views.
     */
    @Test
    fun applicantDataRowsShowTheirContent() {
        val action = SNSApplicantDataActionView(activity).apply {
            text = "Add document"
            // The icon is named by a path string, and a name that matches nothing hides the icon
            // view.
            icon = "default/camera"
            tintColor = SNSApplicantDataActionView.Color.CRITICAL
        }
        val cta = action.requireViewById<TextView>(R.id.sns_action_cta)
        val iconView = action.requireViewById<ImageView>(R.id.sns_action_icon)
        assertEquals("Add document", cta.text)
        assertEquals(View.VISIBLE, iconView.visibility)
        // CRITICAL tints both the text and the icon with sns_critical, while NEUTRAL uses
        // sns_fieldContent for the text.
        assertEquals(color(R.color.sns_critical), cta.currentTextColor)
        assertEquals(color(R.color.sns_critical), iconView.imageTintList!!.defaultColor)
        action.tintColor = SNSApplicantDataActionView.Color.NEUTRAL
        assertEquals(color(R.color.sns_fieldContent), cta.currentTextColor)
        action.icon = "no/such/icon"
        assertEquals(View.GONE, iconView.visibility)

        // A CONTENT_CRITICAL theme colour overrides sns_critical once tintColor is set again.
        SNSMobileSDK.theme = SNSTheme(colors = mapOf(SNSColorElement.CONTENT_CRITICAL to SNSThemeColor(Color.MAGENTA)))
        action.tintColor = SNSApplicantDataActionView.Color.CRITICAL
        assertEquals(Color.MAGENTA, cta.currentTextColor)

        // Both row types put the label into their first child and centre it.
        for (row in listOf(SNSApplicantDataTitleView(activity), SNSApplicantDataSubtitleView(activity))) {
            row.label = "Personal data"
            val text = row.getChildAt(0) as TextView
            assertEquals("Personal data", text.text)
            assertEquals(android.view.Gravity.CENTER, text.gravity)
        }
    }

    /**
     * Native graphics mode makes drawing into a bitmap produce real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cornersOverlayFramesThePreviewInTheStateColour() {
        val preview = PreviewView(activity)
        val overlay = SNSCornersOverlayView(activity)
        show(ConstraintLayout(activity).apply {
            addView(preview, ConstraintLayout.LayoutParams(400, 300).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = 100
                topMargin = 200
            })
            addView(overlay, ConstraintLayout.LayoutParams(10, 10))
        })
        // `bind` moves the overlay around the preview, outset by half the corner stroke on every
        // side. For the 400 x 300 preview at (100, 200), the overlay sits at (100 - inset, 200 -
        // inset) and measures 400 + 2·inset by 300 + 2·inset.
        overlay.bind(preview)
        idle(10)
        // Truncated to an int, matching the whole pixels the layout uses.
        val inset = (overlay.cornersWidth / 2).toInt()
        assertEquals(100 - inset, overlay.left)
        assertEquals(200 - inset, overlay.top)
        assertEquals(400 + 2 * inset, overlay.width)
        assertEquals(300 + 2 * inset, overlay.height)

        // Samples the left edge at the stroke's centre, below the top corner by the frame radius
        // plus half the corner size, where the corner line is drawn.
        fun cornerPixel(): Int {
            val bitmap = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)
            overlay.draw(Canvas(bitmap))
            return bitmap.getPixel(inset, inset + (overlay.resources.getDimension(R.dimen.sns_state_frame_radius) + overlay.resources.getDimension(R.dimen.sns_frame_corners_size) / 2).toInt())
        }
        for ((state, expected) in listOf(
            SNSCornersOverlayView.State.RED to color(R.color.sns_critical),
            SNSCornersOverlayView.State.YELLOW to color(R.color.sns_warning),
            SNSCornersOverlayView.State.GREEN to color(R.color.sns_success),
            SNSCornersOverlayView.State.DEFAULT to Color.WHITE,
        )) {
            // `idle(500)` lets the colour change finish before the pixel is read.
            overlay.state = state
            idle(500)
            assertEquals(state.name, expected, cornerPixel())
        }

        // `setDocRect` hands the rectangle to the first child, a SNSDocBoundsCheckResultView.
        overlay.setDocRect(RectF(1f, 2f, 3f, 4f))
        assertEquals(RectF(1f, 2f, 3f, 4f), (overlay.getChildAt(0) as SNSDocBoundsCheckResultView).docRect)
    }

    /**
     * A second flash started while one is running is dropped, but a flash started from the first
     * one's end callback runs.
     */
    @Test
    fun photoMadeOverlayFlashesOnceAndDropsASecondCallButNotOneFromItsEnd() {
        val overlay = SNSPhotoMadeOverlay(activity)
        show(FrameLayout(activity).apply { addView(overlay, FrameLayout.LayoutParams(100, 100)) })
        val ends = mutableListOf<String>()
        overlay.flash { ends += "first"; overlay.flash { ends += "next" } }
        overlay.flash { ends += "second" }
        // End callbacks run only when a flash finishes, so nothing has run yet.
        assertEquals(emptyList<String>(), ends)
        // After 1200 ms the first flash and its chained flash have both ended, "second" never ran,
        // and the overlay is left GONE.
        idle(1200)
        assertEquals(listOf("first", "next"), ends)
        assertEquals(View.GONE, overlay.visibility)
    }

    /**
     * The instruction view moves through its initial, progress and success states, each shown by
     * the phone's movement and the icon's tint.
     */
    @Test
    fun mrtdInstructionRunsThroughInitialProgressAndSuccess() {
        val view = SNSMrtdInstructionView(activity)
        show(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(300, 400)) })
        // Its animations loop forever: frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Child 1 is the phone that the initial animation moves, and child 2 is the icon whose
        // tint shows the state.
        val phone = view.getChildAt(1)
        val icon = view.getChildAt(2) as ImageView
        fun iconColor() = icon.imageTintList!!.defaultColor

        view.state = SNSMrtdInstructionView.State.INITIAL
        // After 400 ms the phone has moved off its rest position, and the icon is tinted
        // sns_contentWeak.
        idle(400)
        assertNotEquals(0f, phone.translationY)
        assertEquals(color(R.color.sns_contentWeak), iconColor())

        // Within a second of PROGRESS, the icon is tinted sns_warning.
        view.state = SNSMrtdInstructionView.State.PROGRESS
        idle(1000)
        assertEquals(color(R.color.sns_warning), iconColor())

        // Success waits for the running blink to end.
        view.state = SNSMrtdInstructionView.State.SUCCESS
        // 50 ms in, the blink is still running, so the icon keeps the warning colour. After a
        // further 1200 ms it shows sns_success at full alpha.
        idle(50)
        assertEquals(color(R.color.sns_warning), iconColor())
        idle(1200)
        assertEquals(color(R.color.sns_success), iconColor())
        assertEquals(1f, icon.alpha)
    }
}
