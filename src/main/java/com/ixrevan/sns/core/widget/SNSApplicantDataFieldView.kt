/*
 * Inflates its layout into itself when it is built, then finds the TextInputLayout by id on every
 * call instead of keeping a reference to it. label, reset, getEditText and setEnabled all go
 * through getInputLayout, so each of them does nothing when the layout has no view with that id.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.applicantData.SNSApplicantDataBaseFieldView

/**
 * A form row with a text field; the label is the field's hint.
 */
open class SNSApplicantDataFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sns_applicantDataFieldViewStyle,
    defStyleRes: Int = R.style.Widget_SNSApplicantDataFieldView,
) : SNSApplicantDataBaseFieldView(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // With attachToRoot true the inflated views become children of this view, which lets
        // findViewById reach sns_input_layout.
        LayoutInflater.from(context).inflate(R.layout.sns_layout_applicant_data_field, this, true)
    }

    override var label: CharSequence?
        get() = getInputLayout()?.hint
        set(value) {
            getInputLayout()?.hint = value
        }

    fun getInputLayout(): TextInputLayout? = findViewById(R.id.sns_input_layout)

    fun getEditText(): EditText? = getInputLayout()?.editText

    /**
     * Empties the field and clears its error.
     */
    open fun reset() {
        getEditText()?.text = null
        getInputLayout()?.error = null
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The inner layout is enabled or disabled along with this view, since setting a parent's
        // enabled state does not pass down to its children.
        getInputLayout()?.isEnabled = enabled
    }
}
