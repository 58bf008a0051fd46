package app.overlay

/**
 * What the overlay keeps across a screen's recreation.
 */
object OverlayStorage {
    enum class Key {
        AR_HELP
    }
}
