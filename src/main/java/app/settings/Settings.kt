package app.settings

/**
 * The app's settings.
 */
interface Settings {
    fun supportUrl(): String
}
