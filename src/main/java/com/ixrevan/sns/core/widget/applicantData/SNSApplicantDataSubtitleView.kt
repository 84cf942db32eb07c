/*
 * Builds a full-width TextView in the Material Body2 style with the given gravity and adds it as
 * this row's child. The label is mapped onto that view's text, so the label reads back whatever is
 * displayed.
 */
package com.ixrevan.sns.core.widget.applicantData

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.google.android.material.R

/**
 * Gravity.CENTER already includes vertical centering, so the extra CENTER_VERTICAL leaves the
 * value unchanged.
 */
private const val DEFAULT_GRAVITY = Gravity.CENTER or Gravity.CENTER_VERTICAL

/**
 * A subtitle row of the applicant data form: its label is the text it shows.
 */
internal class SNSApplicantDataSubtitleView(context: Context, gravity: Int = DEFAULT_GRAVITY) : SNSApplicantDataBaseFieldView(context) {

    private val textView = TextView(context).apply {
        setTextAppearance(R.style.TextAppearance_MaterialComponents_Body2)
        this.gravity = gravity
    }

    override var label: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Called last, after the text view is attached.
        onInitializationFinished()
    }
}
