/*
 * Bundles a typeface with an integer size for themed text.
 */
package com.ixrevan.sns.core.theme

import android.graphics.Typeface

data class SNSThemeFont(val typeface: Typeface, val sizeSp: Int)
