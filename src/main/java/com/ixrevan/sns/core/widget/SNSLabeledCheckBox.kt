/*
 * A checkbox with a clickable label, inflated from sns_layout_labeled_checkbox. Tapping the label
 * toggles the box. Link taps in the label go to onLinkClicked through TextLinkBinder. Changes made
 * through isChecked are kept from reaching onCheckedChanged.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.internal.core.common.TextLinkBinder

class SNSLabeledCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val checkBox: CheckBox
    private val textView: TextView

    var onCheckedChanged: ((Boolean) -> Unit)? = null
        set(value) {
            // A listener is installed even when the value is null; it then forwards nothing. The
            // isUpdating check keeps programmatic changes out of the callback.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (!isUpdating && value != null) {
                    value(isChecked)
                }
            }

            field = value
        }

    var onLinkClicked: ((String) -> Unit)? = null
        set(value) {
            TextLinkBinder.bindLinks(textView, value)
            field = value
        }

    var isChecked: Boolean
        get() = checkBox.isChecked
        set(value) {
            // The flag is raised around the write so the listener installed by onCheckedChanged
            // skips this change; user toggles still reach the callback.
            isUpdating = true
            checkBox.isChecked = value
            isUpdating = false
        }

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
        }

    private var isUpdating = false

    init {
        LayoutInflater.from(context).inflate(R.layout.sns_layout_labeled_checkbox, this, true)

        checkBox = requireViewById(R.id.sns_checkbox)
        textView = requireViewById(R.id.sns_checkbox_text)
        // A label tap goes through toggle, so it reaches onCheckedChanged like a tap on the box
        // itself.
        textView.setOnClickListener {
            checkBox.toggle()
        }

        ColorElementResolver.bind(checkBox)
        checkBox.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.sns_margin_small)
    }

}
