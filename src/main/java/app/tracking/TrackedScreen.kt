package app.tracking

/**
 * A screen as the analytics name it.
 */
data class TrackedScreen(val screen: Screen) {
    enum class Screen {
        HOME,
        WEB_LINK,
        YOUR_FEEDBACK
    }

    companion object {
        fun of(screen: Screen) = TrackedScreen(screen)
    }
}
