/*
 * Turns a typed code into a Configuration and opens it. validateInput fetches the configuration
 * and wraps it, or a null with a message id, in a result. openConfiguration hands a configuration
 * to the opener in clean-load mode and routes failures to the activity's onError. Both paths share
 * the subscriptions given at construction.
 */
package app.startup

import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import input.ConfigValidator
import kotlinx.coroutines.CancellationException
import loading.ConfigurationFetcher
import loading.ConfigurationOpener
import loader.ConfigLoad
import network.NoNetworkException
import subscriptions.Subscriptions

class MiniConfigOpener(private val activity: BaseActivity, private val subscriptions: Subscriptions) :
    ConfigValidator<Configuration> {
    /**
     * Throws only the CancellationException of a cancelled caller. Every other failure becomes a
     * null result with a message id: the no-network text for NoNetworkException, and bad project
     * code for anything else.
     */
    override suspend fun validateInput(input: String?): ConfigValidator.Result<Configuration> {
        // The success result also carries this generic id, and only the failure branch replaces
        // it.
        var configErrorResId = R.string.error_generic
        try {
            // If fetch returns something that is not a Configuration, the cast throws
            // ClassCastException, and the catch turns that into the bad project code result.
            return ConfigValidator.Result(ConfigurationFetcher.fetch(input) as Configuration, configErrorResId)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            t.printStackTrace()
            if (t is NoNetworkException) {
                configErrorResId = R.string.sentence_no_network
            } else {
                configErrorResId = R.string.error_bad_project_code
            }
            return ConfigValidator.Result(null, configErrorResId)
        }
    }

    override fun openConfiguration(context: Any?, inputText: String, result: Configuration) {
        val onError = activity::onError
        ConfigurationOpener.open(
            subscriptions,
            result,
            ConfigLoad.Mode.CLEAN_LOAD_CONFIG,
            ActivityErrorCallback(onError, activity, 2)
        )
    }
}
