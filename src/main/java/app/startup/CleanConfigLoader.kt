/*
 * A function object that loads a Configuration into the subscription store in clean-load mode and
 * passes any error to the handler given at construction.
 */
package app.startup

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import configuration.loadConfiguration
import loader.ConfigLoad
import subscriptions.Subscriptions

class CleanConfigLoader(
    private val configStore: Subscriptions,
    private val onError: (Throwable) -> Unit
) : (Configuration) -> Unit {
    override operator fun invoke(configuration: Configuration) {
        loadConfiguration(configStore, configuration, ConfigLoad.Mode.CLEAN_LOAD_CONFIG, onError)
    }
}
