package com.ixrevan.sns.core.widget.applicantData

import android.view.Gravity

/**
 * Centers text in both axes unless overridden.
 */
private const val DEFAULT_GRAVITY = Gravity.CENTER or Gravity.CENTER_VERTICAL
