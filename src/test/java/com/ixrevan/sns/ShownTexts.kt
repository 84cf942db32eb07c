package com.ixrevan.sns

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The texts of the shown text views under this view, in layout order.
 */
fun View.shownTexts(): List<String> = when {
    // isShown is false for a view that is hidden, has a hidden ancestor or is not attached, so the
    // whole subtree contributes nothing.
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}
