package app.events

import app.events.EventTypes.TrackingEvent
import app.tracking.TrackedScreen

/**
 * The app's analytics. Its backend is absent: it records the events and screens it is told, in order.
 */
class Tracking private constructor() {
    val events = ArrayList<Pair<TrackingEvent, Any?>>()
    val screens = ArrayList<TrackedScreen>()

    fun track(event: TrackingEvent, value: Any?) {
        events.add(event to value)
    }

    fun trackScreen(screen: TrackedScreen) {
        screens.add(screen)
    }

    companion object {
        private val instance = Tracking()

        @JvmStatic
        fun get(): Tracking = instance
    }
}
