package com.ixrevan.sns.internal.features.presentation.preview.ekyc

/** The tag of the E-KYC screens' log lines. */
internal object EkycLog
