/*
 * Holds one row of the simple picker list, showing an item's label and reporting a click on it.
 * The ripple color is taken from the current theme once, when the holder is built, while the label
 * and the click target are refreshed on each bind. The factory inflates the row without attaching
 * it to the parent, which RecyclerView does itself.
 */
package com.ixrevan.sns.internal.features.presentation.simplepicker

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.presentation.helper.ColorElementResolver
import com.ixrevan.sns.core.presentation.helper.MetricElementResolver
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.databinding.SimplePickerItemBinding

internal class SimplePickerItemViewHolder(
    private val binding: SimplePickerItemBinding,
    private val onClick: (SimplePickerItem) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Runs once per holder, so a recycled row keeps the ripple color resolved when it was created.
     */
    init {
        applySelectedRipple(binding.root)
    }

    companion object Factory {
        fun create(parent: ViewGroup, onClick: (SimplePickerItem) -> Unit): SimplePickerItemViewHolder {
            return SimplePickerItemViewHolder(SimplePickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onClick)
        }
    }

    fun bind(item: SimplePickerItem) {
        binding.label.text = item.label

        // The listener is replaced on each bind so that a recycled row reports its current item,
        // not an earlier one.
        itemView.setOnClickListener {
            onClick(item)
        }
    }

    /**
     * Without a current theme, a resolved color or a RippleDrawable background, the background is
     * left as it is.
     */
    private fun applySelectedRipple(view: View) {
        MetricElementResolver.currentTheme()?.let { theme ->
            val color = MetricElementResolver.resolveColor(
                theme, SNSColorElement.LIST_SELECTED_ITEM_BACKGROUND, ColorElementResolver.isDarkTheme(view)
            )
            // The resolved color goes into a ColorStateList, so the ripple uses that single color
            // in every state.
            color?.let {
                (view.background as? RippleDrawable)?.setColor(ColorStateList.valueOf(it))
            }
        }
    }
}
