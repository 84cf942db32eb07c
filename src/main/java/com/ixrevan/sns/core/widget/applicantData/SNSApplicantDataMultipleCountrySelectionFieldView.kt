/*
 * Shows a read-only field that lists the chosen countries as comma-separated text and opens a
 * country picker on a single tap. Taps are detected by a GestureDetector fed from the EditText's
 * touch listener. A picker result goes through onCountriesSelected into the selectedCountries
 * setter, which updates the text and the flag and then notifies onCountrySelectionChanged. The
 * enabled state decides whether the picker opens and whether the end icon shows.
 */
package com.ixrevan.sns.core.widget.applicantData

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.helper.iconDrawable
import com.ixrevan.sns.core.widget.SNSApplicantDataFieldView
import com.ixrevan.sns.core.widget.SNSFlagView
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import com.ixrevan.sns.internal.features.presentation.country.flagDrawable
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPicker

internal class SNSApplicantDataMultipleCountrySelectionFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sns_applicantDataFieldViewStyle,
    defStyleRes: Int = R.style.Widget_SNSApplicantDataFieldView_Country,
) : SNSApplicantDataFieldView(context, attrs, defStyleAttr, defStyleRes), SNSApplicantDataBaseFieldView.Selectable {

    /**
     * Candidate countries handed to the picker; selectedCountries is not checked against this
     * list.
     */
    var items: List<CountryItem> = emptyList()

    var selectedCountries: List<CountryItem> = emptyList()
        set(value) {
            field = value
            // joinToString uses ", " as its separator, so two countries display as "First,
            // Second".
            val inputText = value.joinToString { it.displayName }
            getInputLayout()?.editText?.setText(inputText)
            // A flag is shown only for exactly one country; an empty or multiple selection passes
            // null and clears it.
            getSnsFlagView()?.setImageDrawable(value.takeIf { it.size == 1 }?.let { it[0].flagDrawable(context) }
            )
        }

    var onCountrySelectionChanged: (() -> Unit)? = null

    private var endIcon: Drawable? = null

    init {

        // The MORE icon is preferred, with DISCLOSURE as the fallback; it is kept in a field so
        // setEnabled can restore it.
        endIcon = context.iconDrawable(SNSIconHandler.SNSCommonIcons.MORE.imageName)
            ?: context.iconDrawable(SNSIconHandler.SNSCommonIcons.DISCLOSURE.imageName)
        getInputLayout()?.setEndIconDrawable(endIcon)

        val gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    openSelector()
                    return super.onSingleTapUp(e)
                }
            })

        // The listener returns the detector's result, so an event the detector does not consume
        // still reaches the EditText.
        getInputLayout()?.editText?.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        initDefaults()
        onInitializationFinished()
    }

    private fun getSnsFlagView(): SNSFlagView? {
        return (getInputLayout() as? SNSFlaggedInputLayout)?.flagView
    }

    private fun initDefaults() {
        // With no key listener the keyboard cannot edit the text, so the text changes only through
        // selectedCountries.
        getEditText()?.keyListener = null
    }

    private fun onCountriesSelected(items: List<CountryItem>) {
        getInputLayout()?.editText?.clearFocus()
        // The setter updates the text and flag before the callback runs, so listeners see the new
        // selection.
        selectedCountries = items
        onCountrySelectionChanged?.invoke()
    }

    override fun openSelector() {
        // A disabled field ignores taps and opens no picker.
        if (isEnabled) {
            // The current selection is passed as a set alongside the candidates.
            CountryPicker.Launcher.launch(context, items, selectedCountries.toSet(), object : CountryPicker.SelectionListener {
                override fun onDismiss() {
                    getInputLayout()?.editText?.clearFocus()
                }

                override fun onItemsSelected(items: List<CountryItem>) {
                    onCountriesSelected(items)
                }
            })
        }
    }

    override fun reset() {
        super.reset()
        // Runs after the base reset so the field stays non-editable whatever that reset changed.
        initDefaults()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The end icon is hidden while disabled and restored from the stored drawable when enabled
        // again.
        getInputLayout()?.setEndIconDrawable(if (enabled) endIcon else null)
    }
}
