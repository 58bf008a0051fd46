package listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Saves the project before it is shown in 3D.
 */
class DisplayIn3dClickListener(
    private val fragment: ProjectDetailsFragment,
    private val project: Project
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.saveProject()
    }
}
