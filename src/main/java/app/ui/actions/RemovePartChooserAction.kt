/*
 * Removes the child fragment tagged PartChooserFragmentTag synchronously with commitNow and
 * without animation; it does nothing when no fragment has that tag.
 */
package app.ui.actions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import visualization.VisualizationMainView

object RemovePartChooserAction : (VisualizationMainView, FragmentManager) -> Unit {
    override fun invoke(fields: VisualizationMainView, childManager: FragmentManager) {
        val partChooserFragment: Fragment? =
            childManager.findFragmentByTag("PartChooserFragmentTag")
        if (partChooserFragment != null) {
            fields.childTransaction(childManager, animated = false)
                .remove(partChooserFragment)
                .commitNow()
        }
    }
}
