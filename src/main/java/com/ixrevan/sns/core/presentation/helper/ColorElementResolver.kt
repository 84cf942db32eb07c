package com.ixrevan.sns.core.presentation.helper

import android.content.res.Configuration
import android.view.View

object ColorElementResolver {
    /**
     * Whether the view is drawn in night mode, which picks the dark variant of a theme colour.
     */
    fun isDarkTheme(view: View): Boolean =
        view.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
