/*
 * Deletes the project and its tags from the database, then tells the fragment. For a project with
 * no id nothing is deleted, but the fragment is still told.
 */
package listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.core.model.objects.runtime.Project
import storage.Database

/**
 * Removes the project from storage, then closes its details.
 */
class DeleteProjectClickListener(
    private val fragment: ProjectDetailsFragment,
    private val project: Project
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Database.instance.projects().delete(project)
        fragment.onProjectDeleted(project)
    }
}
