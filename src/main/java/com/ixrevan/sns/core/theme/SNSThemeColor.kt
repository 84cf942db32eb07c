/*
 * Pairs a light-mode color int with a dark one; dark defaults to light.
 */
package com.ixrevan.sns.core.theme

import androidx.annotation.ColorInt

data class SNSThemeColor(@ColorInt val light: Int, @ColorInt val dark: Int = light)
