/*
 * Renders one country row with its name, flag and an optional check box. The theme's selected-item
 * colour is applied to the row ripple once, when the holder is built. Each bind then refreshes the
 * contents and the click listener. A click flips the check box on the spot before passing the item
 * to the adapter's callback.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.widget.SNSCheckBox
import com.ixrevan.sns.core.widget.SNSFlagView
import com.ixrevan.sns.databinding.CountryPickerItemBinding
import com.ixrevan.sns.internal.features.presentation.country.CountryFlags
import com.ixrevan.sns.internal.features.presentation.country.CountryItem

internal class CountryViewHolder(
    binding: CountryPickerItemBinding,
    private val onClick: (CountryItem) -> Unit,
    private val checkable: Boolean,
) : RecyclerView.ViewHolder(binding.root) {

    private val nameView: TextView = binding.nameView
    private val flagView: SNSFlagView = binding.flagView
    private val checkBox: SNSCheckBox = binding.checkBox

    init {
        binding.root.applyRippleColor()
    }

    /**
     * The listener is replaced on every bind so a recycled row reports the item it now shows.
     */
    fun bind(item: CountryItem, selected: Boolean) {
        nameView.setText(item.name)
        flagView.setImageDrawable(CountryFlags.flagFor(item, itemView.context))
        checkBox.isVisible = checkable
        checkBox.isChecked = selected
        itemView.setOnClickListener { onRowClicked(item) }
    }

    private fun onRowClicked(item: CountryItem) {
        // Flipped here rather than waiting for a rebind, so the row shows the new state at once.
        checkBox.isChecked = !checkBox.isChecked
        onClick(item)
    }

    /**
     * Leaves the background unchanged when no theme or colour is resolved or when the background
     * is not a RippleDrawable.
     */
    private fun View.applyRippleColor() {
        MetricElementResolver.currentTheme()
            ?.let { MetricElementResolver.resolveColor(it, SNSColorElement.LIST_SELECTED_ITEM_BACKGROUND, ColorElementResolver.isDarkTheme(this)) }
            ?.let {
                ((background) as? RippleDrawable)?.setColor(ColorStateList.valueOf(it))
            }
    }

    companion object {

        fun create(
            parent: ViewGroup,
            onClick: (CountryItem) -> Unit,
            checkable: Boolean
        ): CountryViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return CountryViewHolder(
                CountryPickerItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                onClick,
                checkable
            )
        }
    }
}
