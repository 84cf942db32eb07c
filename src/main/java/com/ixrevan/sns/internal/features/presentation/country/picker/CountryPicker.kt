package com.ixrevan.sns.internal.features.presentation.country.picker

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import com.ixrevan.sns.internal.features.presentation.country.CountryItem

/**
 * The country picker sheet: what it reports to its listeners, and how a view opens it.
 */
internal object CountryPicker {

    /** Single mode: the tapped country. */
    interface SingleListener {
        fun onItemSelected(item: CountryItem)
        fun onDismiss()
    }

    /** Multi mode: the checked countries, when confirmed. */
    interface SelectionListener {
        fun onItemsSelected(items: List<CountryItem>)
        fun onDismiss()
    }

    object Launcher {
        /**
         * The same tag that DocTypeSelectorFragment uses for its single picker.
         */
        private const val TAG = "CountryPickerDialog"

        /**
         * Opens the multi-select picker over [items] with [selected] checked, in the activity that
         * [context] belongs to.
         */
        fun launch(context: Context, items: List<CountryItem>, selected: Set<CountryItem>, listener: SelectionListener) {
            CountryPickerDialog.createMulti(items, selected, listener)
                .show(context.fragmentActivity().supportFragmentManager, TAG)
        }

        /**
         * Walks down the chain of ContextWrapper base contexts until it reaches a
         * FragmentActivity, and tailrec turns this into a loop. An application or service context
         * ends the walk with IllegalStateException.
         */
        private tailrec fun Context.fragmentActivity(): FragmentActivity = when (this) {
            is FragmentActivity -> this
            is ContextWrapper -> baseContext.fragmentActivity()
            else -> throw IllegalStateException("$this is not in a FragmentActivity")
        }
    }
}
