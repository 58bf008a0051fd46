/*
 * Shows the project dialog in edit form. It fills the dialog's arguments by hand with a
 * non-destructive flag, a localized Edit title, Save as the positive text and the current session
 * project. It then turns on options and registers the recap for both creation and selection
 * callbacks.
 */
package app.ui.actions

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.dialog.ProjectCreationDialog
import app.startup.StringResources
import app.state.AppState
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.pergosolar.R

class EditProjectDialogAction(val recap: ToolRecap) : (ToolRecap.ButtonViews, FragmentManager) -> Unit {
    override fun invoke(buttonViews: ToolRecap.ButtonViews, fragmentManager: FragmentManager) {
        val context = recap.requireContext()
        val project = AppState.get().data().session.project
        val dialog = ProjectCreationDialog().apply {
            val args = Bundle().apply {
                putBoolean("DestructiveModeKey", false)
                putString("TitleKey", StringResources.getString(context, R.string.edit))
                putString(
                    "PositiveTextKey",
                    StringResources.getString(context, R.string.save)
                )
                putSerializable("PROJECT_CREATION_PROJECT_KEY", project)
            }
            arguments = args
            showOptions = true
        }
        dialog.setCreationListener(recap)
        dialog.selectionListener = recap
        // This tag differs from the one the creation action uses, so the two dialogs are tracked
        // separately in the fragment manager.
        dialog.show(fragmentManager, "ToolRecapDialogEditionProject")
    }
}
