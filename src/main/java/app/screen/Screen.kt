package app.screen

import app.callback.DismissCallback
import app.types.DialogTypes

/**
 * The screen the app's services talk to: it shows their dialogs.
 */
interface Screen {
    var focusable: Boolean

    fun isSessionActive(): Boolean

    fun exit()

    fun clearOverlayState()

    /**
     * Shows the dialog of the type, from any thread; callback runs when it is dismissed.
     */
    fun showDialog(type: DialogTypes.DialogType, callback: DismissCallback?)
}
