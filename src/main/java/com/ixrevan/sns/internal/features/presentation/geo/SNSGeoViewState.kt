/*
 * Sealed set of screen states for the geolocation step; each carries optional title, subtitle and
 * description text plus an optional button spec. Loading and request-location are singletons with
 * no text or button. Message and list states never carry a button, while error states always do.
 * Every variant is a BasePresenter presentation state.
 */
package com.ixrevan.sns.internal.features.presentation.geo

import com.ixrevan.sns.core.presentation.base.BasePresenter

sealed class SNSGeoViewState(val title: CharSequence? = null, val subtitle: CharSequence? = null, val description: CharSequence? = null, val buttonSpec: ButtonSpec?): BasePresenter.PresentationState {

    data object LoadingState: SNSGeoViewState(buttonSpec = null) {
        /**
         * Gives a short fixed name, such as for logs, in place of the data object's default
         * string.
         */
        override fun toString(): String = "Loading"
    }

    class KeyedState(title: CharSequence?, subtitle: CharSequence?, val key: String, description: CharSequence?, buttonSpec: ButtonSpec?) :
        SNSGeoViewState(title, subtitle, description, buttonSpec)

    class MessageState(title: CharSequence?, subtitle: CharSequence?, description: CharSequence?) :
        SNSGeoViewState(title, subtitle, description, null)

    class ErrorState(title: CharSequence?, subtitle: CharSequence?, val key: String, val message: CharSequence, description: CharSequence?, buttonSpec: ButtonSpec) :
        SNSGeoViewState(title, subtitle ,description, buttonSpec)

    class ListState(title: CharSequence?, subtitle: CharSequence?, val items: List<Any>, description: CharSequence?) :
        SNSGeoViewState(title, subtitle, description, null)

    data class ButtonSpec(
        val text: CharSequence,
        val action: Action
    ) {
        /**
         * What a tap on the button asks for: uploading a document instead, or declaring that the
         * location cannot be shared.
         */
        enum class Action {
            UPLOAD_DOCUMENT,
            CANNOT_SHARE_GEOLOCATION,
        }
    }

    data object RequestLocationState: SNSGeoViewState(null, null, null, null) {
        override fun toString(): String = "RequestLocation"
    }
}
