/*
 * Opens the project creation dialog for the session's current project. It registers the recap as
 * the dialog's creation listener and shows the dialog under a fixed tag in the given fragment
 * manager.
 */
package app.ui.actions

import androidx.fragment.app.FragmentManager
import app.dialog.ProjectCreationDialog
import app.state.AppState
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap

class CreateProjectDialogAction(val recap: ToolRecap) : (ToolRecap.ButtonViews, FragmentManager) -> Unit {
    override fun invoke(buttonViews: ToolRecap.ButtonViews, fragmentManager: FragmentManager) {
        val context = recap.requireContext()
        val project = AppState.get().data().session.project
        val dialog = ProjectCreationDialog.newInstance(context, project)
        dialog.setCreationListener(recap)
        dialog.show(fragmentManager, "ToolRecapDialogCreationProject")
    }
}
