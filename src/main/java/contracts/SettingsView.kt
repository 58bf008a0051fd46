package contracts

/**
 * A screen that hears a settings change.
 */
interface SettingsView {
    fun onSettingsChanged()
}
