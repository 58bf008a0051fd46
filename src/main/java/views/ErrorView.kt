package views

/**
 * Shows error messages.
 */
interface ErrorView {
    fun showError(message: String)
}
