/*
 * Turns a screen's opens, closes, clicks, popup events and generic events into AnalyticsEvent
 * values and passes them to Analytics.send together with the tracker's repository. Each public
 * method picks an action string and calls event, which stores enum names and turns every payload
 * value into a string. Analytics.send then adds the global state and, when a repository exists,
 * caches the event on a background coroutine. Methods without a screen argument use the tracker's
 * own screen and set type; the others use the ones passed in, which may differ from the tracker's.
 */
package com.ixrevan.sns.internal.core.analytics

import com.ixrevan.sns.internal.features.data.repository.analytics.AnalyticsRepository

/**
 * The events of one screen, tagged with its screen and document set type.
 */
class AnalyticsTracker internal constructor(
    val screen: Screen,
    val idDocSetType: String,
    private val repository: AnalyticsRepository? = null,
) {

    /**
     * Uses the tracker's own screen and idDocSetType with action opened. For example, a tracker
     * for CameraScreen yields screen "CameraScreen", with control and popup null.
     */
    fun trackOpened(payload: Map<String, Any?>) = send(event("opened", screen, idDocSetType, null, null, payload))

    fun trackClosed(payload: Map<String, Any?>) = send(event("closed", screen, idDocSetType, null, null, payload))

    fun trackClick(control: Control, payload: Map<String, Any?>) =
        send(event("clicked", screen, idDocSetType, control, null, payload))

    fun trackPopupShown(screen: Screen, idDocSetType: String, payload: Map<String, Any?>, popup: Popup) =
        send(event("popupShown", screen, idDocSetType, null, popup, payload))

    fun trackPopupDismissed(screen: Screen, idDocSetType: String, payload: Map<String, Any?>, popup: Popup) =
        send(event("popupDismissed", screen, idDocSetType, null, popup, payload))

    fun trackPopupControlClick(screen: Screen, idDocSetType: String, control: Control, payload: Map<String, Any?>, popup: Popup) =
        send(event("popupControlClicked", screen, idDocSetType, control, popup, payload))

    fun trackEvent(screen: Screen, idDocSetType: String, payload: Map<String, Any?>) =
        send(event("event", screen, idDocSetType, null, null, payload))

    /**
     * Sends action clicked, exactly like trackClick, so the resulting event does not show which of
     * the two methods produced it.
     */
    fun trackControlEvent(screen: Screen, idDocSetType: String, control: Control, payload: Map<String, Any?>) =
        send(event("clicked", screen, idDocSetType, control, null, payload))
    /**
     * Same action as trackOpened, but for any screen and with an empty payload; the event still
     * receives the global state in Analytics.send.
     */
    fun track(screen: Screen, idDocSetType: String) = send(event("opened", screen, idDocSetType, null, null, emptyMap()))

    fun trackClick(screen: Screen, idDocSetType: String, control: Control) =
        send(event("clicked", screen, idDocSetType, control, null, emptyMap()))

    fun trackDismissed(screen: Screen, idDocSetType: String) = send(event("dismissed", screen, idDocSetType, null, null, emptyMap()))

    /**
     * Payload values go through toString, so a null becomes the text "null". For example,
     * mapOf("count" to 2, "x" to null) is stored as "count" to "2" and "x" to "null", while a null
     * control or popup stays null.
     */
    private fun event(action: String, screen: Screen, idDocSetType: String, control: Control?, popup: Popup?, payload: Map<String, Any?>) =
        AnalyticsEvent(action, screen.name, idDocSetType, control?.name, popup?.name, payload.mapValues { it.value.toString() })

    /**
     * Analytics.send puts the payload over the global state, so on a duplicate key the payload's
     * value wins. It always logs the event, and with a null repository it stops there; otherwise a
     * caching failure is logged, not thrown.
     */
    private fun send(event: AnalyticsEvent) = Analytics.send(event, repository)

    companion object {
        /** Sends an event built outside a tracker; with no session it is only logged. */
        fun send(event: AnalyticsEvent) = Analytics.send(event, null)
    }
}

/**
 * A press on [event] of this tracker's screen.
 */
fun AnalyticsTracker.track(event: Control, params: Map<String, Any?> = emptyMap()) = trackClick(event, params)
