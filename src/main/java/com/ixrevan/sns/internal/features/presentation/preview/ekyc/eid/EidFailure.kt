package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

/** Why an eID scan failed: the card refused its access data, or the read broke off. */
enum class EidFailure { AuthFailed, ReadFailed }
