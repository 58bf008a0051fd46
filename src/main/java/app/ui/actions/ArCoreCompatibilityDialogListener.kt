/*
 * Dialog click callback that stores true under the AR_CORE_COMPATIBILITY_POPUP preference for
 * whichever button is pressed, using the fragment's context.
 */
package app.ui.actions

import android.content.DialogInterface
import prefs.Preferences
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ArCoreCompatibilityDialogListener(val fragment: VisualizationMainFragment) :
    (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, button: Int) {
        Preferences.putBoolean(fragment.requireContext(), "AR_CORE_COMPATIBILITY_POPUP", true)
    }
}
