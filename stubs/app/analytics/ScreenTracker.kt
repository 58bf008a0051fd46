package app.analytics

/**
 * Counts the screens shown. Its backend is absent: it records the names it is told, in order.
 */
object ScreenTracker {
    enum class ScreenName {
        HOME,
        CONFIGURATOR
    }

    val shown = ArrayList<ScreenName>()

    fun track(name: ScreenName) {
        shown.add(name)
    }
}
