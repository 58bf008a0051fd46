/*
 * Opens the visualization for the project. The fragment saves it first, then a new ProjectState of
 * it becomes the visualization controller's session, and only after that is VisualizationActivity
 * started, so the new screen finds the session already set.
 */
package listeners

import android.content.Intent
import android.view.View
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.core.model.objects.runtime.Project
import controllers.Controllers
import state.ProjectState

/**
 * Saves the project, then shows it in 3D with its configurations.
 */
class DisplayIn3dClickListener(
    private val fragment: ProjectDetailsFragment,
    private val project: Project
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.saveProject()
        Controllers.visualization().data().session = ProjectState(project)
        fragment.startActivity(Intent(fragment.requireContext(), VisualizationActivity::class.java))
    }
}
