package controllers

import android.content.Intent
import app.appcontext.AppContextRegistry
import app.startup.QuoteTexts
import com.talrerel.osmose.android.activities.ProjectsActivity
import com.talrerel.osmose.core.model.objects.runtime.Project
import contracts.ProjectSendView
import quote.Version
import state.ProjectAction
import state.ProjectState

/**
 * Opens, changes and sends the visualization's project.
 */
class ProjectsController {
    /**
     * Shows the project's details in the projects screen.
     */
    fun open(project: Project) {
        val context = AppContextRegistry.registration!!.context
        context.startActivity(
            Intent(context, ProjectsActivity::class.java)
                .putExtra(ProjectsActivity.PROJECT_ID_EXTRA, project.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun apply(state: ProjectState, action: ProjectAction) {
        action.applyTo(state)
    }

    /**
     * Sends the session's project to the target, when a quote can be made.
     */
    fun send(target: Version, source: ProjectSendView.Source) {
        val view = Controllers.visualization().view ?: return
        if (QuoteTexts.isQuoteActionAvailable(view.requireContext())) {
            view.sendProject(Controllers.visualization().data().session, source)
        }
    }

    /**
     * Asks the screens until one shows the part.
     */
    fun showScreen(id: Any?) = listOfNotNull(Controllers.visualization().view).any { it.onScreenRequested(id) }
}
