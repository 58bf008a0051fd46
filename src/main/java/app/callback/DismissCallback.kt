package app.callback

/**
 * Hears that a dialog was dismissed.
 */
interface DismissCallback {
    fun onDismissed()
}
