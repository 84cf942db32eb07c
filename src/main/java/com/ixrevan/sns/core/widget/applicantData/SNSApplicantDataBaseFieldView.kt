package com.ixrevan.sns.core.widget.applicantData

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A row of the applicant data form: each kind of row inflates its own views and calls [onInitializationFinished]
 * once they are in place.
 */
abstract class SNSApplicantDataBaseFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The row's caption, where the row has one.
     */
    abstract var label: CharSequence?

    /**
     * The enabled state given before the row's views existed (android:enabled) reaches them now.
     */
    protected fun onInitializationFinished() {
        // Not a no-op: the self-assignment runs setEnabled again with the current value, after the
        // row's views have been inflated.
        isEnabled = isEnabled
    }

    /**
     * A row whose value is picked from a list that it opens.
     */
    interface Selectable {
        fun openSelector()
    }
}
