/*
 * Loads the configuration into the visualization in the given mode, then starts
 * VisualizationActivity from the registered context.
 */
package loading

import android.content.Intent
import app.appcontext.AppContextRegistry
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import configuration.loadConfiguration
import loader.ConfigLoad
import subscriptions.Subscriptions

/**
 * Loads a configuration into the visualization and shows it.
 */
object ConfigurationOpener {
    fun open(subscriptions: Subscriptions, configuration: Configuration, mode: ConfigLoad.Mode, onError: (Throwable) -> Unit) {
        try {
            loadConfiguration(subscriptions, configuration, mode, onError)
            val context = AppContextRegistry.registration!!.context
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity.
            context.startActivity(Intent(context, VisualizationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // An exception thrown by loading or by starting lands here. When loading throws, the
            // activity is not started; loadConfiguration may also report through onError itself.
            onError(e)
        }
    }
}
