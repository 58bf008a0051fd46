package views

/**
 * A view of the configuration that a presenter loads.
 */
interface ConfigurationView {
    fun onConfigurationLoaded()
}
