package com.ixrevan.sns.internal.features.presentation.country

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixrevan.sns.R

/**
 * The flag shown beside a country; every country shows the SDK's placeholder flag.
 */
internal object CountryFlags {
    fun flagFor(item: CountryItem, context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.sns_flag_placeholder)
}

/**
 * Every country gets the same placeholder flag, whatever item is passed.
 */
fun CountryItem.flagDrawable(context: Context): Drawable? = CountryFlags.flagFor(this, context)
