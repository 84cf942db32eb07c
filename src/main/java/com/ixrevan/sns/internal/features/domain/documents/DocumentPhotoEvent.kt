package com.ixrevan.sns.internal.features.domain.documents

import android.os.Bundle
import android.os.Parcelable
import com.ixrevan.sns.core.presentation.base.BasePresenter.ViewEvent
import com.ixrevan.sns.internal.features.data.model.common.Document

/** What a document photo screen is asked to open. */
sealed class DocumentPhotoEvent : ViewEvent {
    /** Open the document camera for [request]. */
    data class Capture(val request: CaptureRequest) : DocumentPhotoEvent()

    /**
     * Bundle compares by identity, so two requests with equal fields but separate Bundle instances
     * are not equal.
     */
    data class CaptureRequest(
        val docSetId: String,
        val docSetInfo: Document,
        val countryCode: String?,
        val subType: String?,
        val docType: String?,
        val locale: String?,
        val timestamp: Long,
        val source: String?,
        val extra: Bundle?,
    )
}

/** The instructions' result, handed on to whoever asked for the document screen. */
data class DocumentResultEvent(val introParams: Parcelable?, val payload: Parcelable?) : ViewEvent
