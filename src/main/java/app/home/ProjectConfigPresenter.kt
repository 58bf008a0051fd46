/*
 * Holds the state of a configuration screen and reloads it. load empties the tabs and clears the
 * main-photo flag. It then subscribes, under the key "Configuration", to a single that emits the
 * given configuration, with success and error consumers that both take the presenter. onError
 * shows a failure to the activity as a message.
 */
package app.home

import adapters.FurnitureTabsAdapter
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import errors.ErrorBuilder
import io.reactivex.rxjava3.core.Single
import subscriptions.Subscriptions
import views.ConfigurationView

/**
 * Loads a configuration's description tabs for its views.
 */
class ProjectConfigPresenter(@JvmField val baseActivity: BaseActivity?) {
    @JvmField
    val viewState = ViewState()

    @JvmField
    val observers = Observers()

    @JvmField
    val subscriptions = Subscriptions()

    fun load(configuration: Configuration) {
        // Reset before subscribing, so the consumers start from no tabs and no main photo.
        viewState.tabs.clear()
        viewState.hasMainPhoto = false
        subscriptions.subscribe("Configuration") {
            Single.just(configuration).subscribe(ConfigurationConsumer(this, 0), ConfigurationTabsConsumer(this, 0))
        }
    }

    fun onError(throwable: Throwable) {
        // Does nothing when no activity was given.
        baseActivity?.showError(ErrorBuilder.factory.of(throwable).error.message)
    }

    class ViewState {
        @JvmField
        var configuration: Configuration? = null

        @JvmField
        val tabs = ArrayList<FurnitureTabsAdapter.TabItem>()

        @JvmField
        var hasMainPhoto = false
    }

    class Observers {
        @JvmField
        val items = ArrayList<ConfigurationView>()
    }
}
