package com.ixrevan.sns.internal.core.common

/** The device's NFC reader: missing, off or on. */
enum class NfcStatus { NotSupported, Disabled, Enabled }
