package app.home

import android.view.LayoutInflater
import app.AppComponents
import app.callback.DismissCallback
import app.overlay.OverlayStorage
import app.types.DialogTypes
import app.ui.actions.OverlayState
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.pergosolar.R
import java.lang.ref.WeakReference

/**
 * Shows the AR help in the overlay, and has the overlay controller hold it.
 */
class ShowArHelp(private val state: OverlayState, private val activity: BaseActivity) : Runnable {
    override fun run() {
        state.content.first = LayoutInflater.from(activity).inflate(R.layout.view_ar_help, state.content.container, false)
        state.content.show()
        AppComponents.session().overlayController().hold(OverlayStorage.Key.AR_HELP, true)
    }
}

/**
 * The tag a dialog of the type is shown under.
 */
fun tagFor(type: DialogTypes.DialogType) = type.name

/**
 * The callback held by a weak reference; null stays null.
 */
fun DismissCallback?.toWeak(): DismissCallback? {
    val reference = WeakReference(this ?: return null)
    return object : DismissCallback {
        override fun onDismissed() {
            reference.get()?.onDismissed()
        }
    }
}
