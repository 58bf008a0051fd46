package screens

/**
 * A screen that may answer a request to show one of its parts.
 */
interface ScreenHandler {
    fun onScreenRequested(screenId: Any?): Boolean
}
