/*
 * Screen fragment that ties the session's overlay controller to the fragment lifecycle.
 * attachActivity subscribes the ordered-event queue, binds this screen to ServiceHub and binds and
 * attaches the controller; unbind undoes these in reverse. onStart points the overlay content at
 * the activity's overlay container and marks it attached, which ShowDialogForType checks before
 * showing anything. Overlay controller state goes into the Bundle in onSaveInstanceState and comes
 * back in restoreState. showDialog only queues work, so dialogs are built later on the main thread
 * in the order requested.
 */
package app.home

import android.os.Bundle
import app.AppComponents
import app.callback.DismissCallback
import app.overlay.OverlayStorage
import app.screen.Screen
import app.screen.args.ScreenArgs
import app.services.ServiceHub
import app.types.DialogTypes
import app.ui.actions.OverlayState
import com.talrerel.osmose.android.activities.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.Serializable
import subscriptions.Subscriptions

class OsmoseScreenFragment(args: ScreenArgs) :
    BaseScreenFragment(args),
    Screen {
    private val disposables = Subscriptions()
    /**
     * toSerialized lets showDialog call onNext from any thread while the subscriber still gets
     * events one at a time.
     */
    private val orderedEvents = PublishSubject.create<() -> Unit>().toSerialized()
    val overlayState = OverlayState()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Overlay state is stored in the bundle under each key's enum name
        val overlayState = mutableMapOf<OverlayStorage.Key, Serializable>()
        AppComponents.session().overlayController().save(overlayState)
        overlayState.forEach { outState.putSerializable(it.key.name, it.value) }
    }

    /**
     * Both must hold: attachActivity sets focusable to true, and the session must report itself
     * active.
     */
    override fun isSessionActive(): Boolean = focusable && AppComponents.session().isActive

    /**
     * Setting attached to false makes later queued dialog requests return without showing
     * anything.
     */
    override fun clearOverlayState() {
        with(overlayState) {
            attached = false
            content.run {
                container = null
                first = null
                second = null
                third = null
            }
        }
        AppComponents.session().overlayController().clear()
    }

    /**
     * A null bundle passes null to restore; keys absent from the bundle are left out of the map
     * instead of stored as null.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        AppComponents.session().overlayController().restore(
            savedInstanceState?.let { bundle ->
                mutableMapOf<OverlayStorage.Key, Serializable>().also { overlayState ->
                    OverlayStorage.Key.values().forEach { key ->
                        bundle.getSerializable(key.name)?.run {
                            overlayState[key] = this
                        }
                    }
                }
            },
        )
    }

    /**
     * Old content references are cleared before the new container is set and shown; attached
     * becomes true only after show().
     */
    override fun onStart() {
        with(overlayState) {
            val container = activity!!.overlayContainer()
            content.run {
                first = null
                second = null
                third = null
                this.container = container
                show()
            }
            attached = true
        }
        AppComponents.session().overlayController().onStart()
    }

    override fun attachActivity(activity: BaseActivity) {
        this.activity = activity
        // Queued events are run one by one on the main thread
        disposables.subscribe("ORDERED_EVENTS") {
            orderedEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> event() }
        }
        focusable = true
        // The instance!! calls throw if ServiceHub has no instance yet.
        ServiceHub.bind(ServiceHub.instance!!, this)
        AppComponents.session().overlayController().bind()
        AppComponents.session().overlayController().attach()
    }

    override fun unbind() {
        AppComponents.session().overlayController().unbind()
        // Only clears the binding if this screen is still the subscriber, so a screen bound later
        // is not detached.
        if (ServiceHub.subscriberOf(ServiceHub.instance!!) == this) {
            ServiceHub.bind(ServiceHub.instance!!, null)
        }
        // With no subscriber left, items sent to the PublishSubject are dropped until
        // attachActivity subscribes again.
        disposables.clear()
        super.unbind()
    }

    override var focusable: Boolean = false

    override fun exit() {}

    override fun showDialog(type: DialogTypes.DialogType, callback: DismissCallback?) {
        // The dialog is not built here; ShowDialogForType runs when the queue delivers it on the
        // main thread.
        orderedEvents.onNext(ShowDialogForType(this, type, callback))
    }

    override fun onPause() {
        AppComponents.session().overlayController().onPause()
    }

    override fun onResume() {
        AppComponents.session().overlayController().onResume()
    }
}
