package com.ixrevan.sns.internal.core.analytics

/**
 * The events of one screen, tagged with its screen and document set type.
 */
class AnalyticsTracker(val screen: Screen, val idDocSetType: String) {

    fun trackOpened(payload: Map<String, Any?>) = send(AnalyticsEvent("opened", screen, idDocSetType, payload = payload))

    fun trackClick(control: Control, payload: Map<String, Any?>) =
        send(AnalyticsEvent("clicked", screen, idDocSetType, control, payload = payload))

    fun trackPopupShown(screen: Screen, idDocSetType: String, payload: Map<String, Any?>, popup: Popup) =
        send(AnalyticsEvent("popupShown", screen, idDocSetType, popup = popup, payload = payload))

    fun trackPopupDismissed(screen: Screen, idDocSetType: String, payload: Map<String, Any?>, popup: Popup) =
        send(AnalyticsEvent("popupDismissed", screen, idDocSetType, popup = popup, payload = payload))

    fun trackPopupControlClick(screen: Screen, idDocSetType: String, control: Control, payload: Map<String, Any?>, popup: Popup) =
        send(AnalyticsEvent("popupControlClicked", screen, idDocSetType, control, popup, payload))

    private fun send(event: AnalyticsEvent) = Analytics.send(event)
}

/**
 * A press on [event] of this tracker's screen.
 */
fun AnalyticsTracker.track(event: Control, params: Map<String, Any?> = emptyMap()) = trackClick(event, params)
