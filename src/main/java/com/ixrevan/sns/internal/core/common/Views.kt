package com.ixrevan.sns.internal.core.common

import android.view.View
import android.widget.TextView

/**
 * Shows [text], or hides the view when there is none.
 */
fun TextView.bindText(text: CharSequence?) {
    this.text = text
    // An empty string hides the view, as null does.
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }
