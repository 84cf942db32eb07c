/*
 * Gives typed access to the name text, flag and check box of one country_picker_item row. inflate
 * builds the row and hands it to bind, which looks each view up once, so later updates use the
 * fields instead of searching the tree each time.
 */
package com.ixrevan.sns.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSCheckBox
import com.ixrevan.sns.core.widget.SNSFlagView

/**
 * The views of layout country_picker_item, by id.
 */
class CountryPickerItemBinding private constructor(
    private val rootView: View,
    val nameView: TextView,
    val flagView: SNSFlagView,
    val checkBox: SNSCheckBox,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CountryPickerItemBinding =
            bind(inflater.inflate(R.layout.country_picker_item, parent, attachToParent))

        /**
         * A row lacking any of the three ids makes requireViewById throw IllegalArgumentException
         * here.
         */
        @JvmStatic
        fun bind(view: View): CountryPickerItemBinding = CountryPickerItemBinding(
            view,
            view.requireViewById(R.id.nameView),
            view.requireViewById(R.id.flagView),
            view.requireViewById(R.id.checkBox),
        )
    }
}
