package com.ixrevan.sns.internal.core.analytics

/** The main action of a step that an event reports. */
enum class PrimaryAction { Geolocation }

/**
 * Events of a step's main action, not tied to a screen:
 * `newEvent().withAction(action).build().withPayload(...).send()`.
 */
object AnalyticsEventFactory {
    fun newEvent() = Builder()

    class Builder {
        private var action: PrimaryAction? = null

        fun withAction(action: PrimaryAction) = apply { this.action = action }

        // Throws IllegalArgumentException if withAction was not called.
        fun build() = Event(requireNotNull(action) { "An event needs its action" })
    }

    class Event(private val action: PrimaryAction) {
        private var payload: Map<String, String> = emptyMap()

        /**
         * A null value becomes the string "null"; each call replaces the earlier payload instead
         * of adding to it.
         */
        fun withPayload(vararg params: Pair<String, Any?>) = apply { payload = params.associate { it.first to it.second.toString() } }

        fun send() = Analytics.send(AnalyticsEvent(action.name, Screen.Other.name, "TYPE_UNKNOWN", payload = payload), null)
    }
}
