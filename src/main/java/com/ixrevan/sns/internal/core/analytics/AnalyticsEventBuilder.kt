package com.ixrevan.sns.internal.core.analytics

/**
 * Builds an event that a screen sends by itself, outside an [AnalyticsTracker].
 */
internal class AnalyticsEventBuilder private constructor(private var event: AnalyticsEvent) {

    /**
     * Only the action changes; screen and idDocSetType set by screen() are kept.
     */
    fun open() = apply { event = event.copy(action = "opened") }

    /** The events built here carry no parameters beyond their screen and type. */
    fun enrich() = this

    fun build(): AnalyticsEvent = event

    companion object {
        /**
         * Overwrites the screen fields of event; its other fields stay.
         */
        fun screen(event: AnalyticsEvent, screen: Screen, idDocSetType: String) =
            AnalyticsEventBuilder(event.copy(screen = screen.name, idDocSetType = idDocSetType))
    }
}

/** A blank event to build on. */
internal fun analyticsEvent() = AnalyticsEvent(action = "", screen = "", idDocSetType = "")
