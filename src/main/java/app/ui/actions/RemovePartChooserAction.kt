package app.ui.actions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object RemovePartChooserAction : (ProjectFormFields, FragmentManager) -> Unit {
    /**
     * Removes the part chooser if present, without animation; commitNow applies the removal before
     * returning.
     */
    override fun invoke(fields: ProjectFormFields, childManager: FragmentManager) {
        val partChooserFragment: Fragment? =
            childManager.findFragmentByTag("PartChooserFragmentTag")
        if (partChooserFragment != null) {
            fields.childTransaction(childManager, animated = false)
                .remove(partChooserFragment)
                .commitNow()
        }
    }
}
