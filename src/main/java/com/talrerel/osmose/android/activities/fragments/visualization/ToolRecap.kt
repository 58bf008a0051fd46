/*
 * The configurator's recap fragment, with cart, direct-send and project buttons. When the view is
 * created it always shows add to cart, open cart and project. It adds each direct-send button only
 * if that button's target resolves. Each chosen button goes to RecapButtonConfigurator along with
 * the views, which are looked up on first use. Save results and creation requests go to the
 * visualization view through Controllers. The new, duplicate, empty and delete handlers change the
 * current session through the projects controller's apply.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.listener.SelectionListener
import app.startup.StringResources
import app.ui.actions.RecapButtonConfigurator
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.model.objects.runtime.Project
import contracts.ProjectSaveView
import controllers.Controllers
import state.ProjectAction
import storage.Database
import ui.SendButtons

/**
 * The recap of the project: its cart, send and project buttons.
 */
class ToolRecap : BaseFragment<BaseViewHolder>(), ProjectSaveView, SelectionListener {
    enum class Button {
        ADD_TO_CART,
        OPEN_CART,
        DIRECT_SEND_MAIN,
        DIRECT_SEND_SECONDARY,
        PROJECT
    }

    /**
     * Whether the recap edits a saved project or creates one.
     */
    class ProjectMode(private val edition: Boolean) {
        fun isEdition() = edition
    }

    /**
     * Builds a new ProjectMode on each read, so it follows the session's saved flag at that
     * moment.
     */
    val projectMode: ProjectMode
        get() = ProjectMode(Controllers.visualization().data().session.isSaved())

    class ButtonViews(root: View, val hasProject: Boolean) {
        val context: Context = root.context
        // Each is a Lazy holder: the lookup runs on the first read of value, and the result is
        // kept after that.
        val primaryButton = lazy { root.findViewById<TalrerelButton>(R.id.tool_recap_primary) }
        val secondaryButton = lazy { root.findViewById<TalrerelButton>(R.id.tool_recap_secondary) }
        val projectButton = lazy { root.findViewById<TalrerelButton>(R.id.tool_recap_project) }
        val projectAltButton = lazy { root.findViewById<TalrerelButton>(R.id.tool_recap_project_alt) }
        val buttonsByType = HashMap<Button, TalrerelButton>()
    }

    var buttonViews: ButtonViews? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tool_recap, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hasProject is fixed here, so a later save does not change it, unlike projectMode.
        val views = ButtonViews(view, Controllers.visualization().data().session.isSaved())
        buttonViews = views
        val shown = mutableListOf(Button.ADD_TO_CART, Button.OPEN_CART, Button.PROJECT)
        // A direct-send button is added only when its target is non-null.
        if (SendButtons.mainTarget(view.context) != null) shown.add(Button.DIRECT_SEND_MAIN)
        if (SendButtons.secondaryTarget(view.context) != null) shown.add(Button.DIRECT_SEND_SECONDARY)
        // Each configurator is built and then invoked at once on the same views, in list order.
        shown.forEach { RecapButtonConfigurator(it, this, 0)(views) }
    }

    override fun onProjectSaved(project: Project) {
        Controllers.visualization().view?.onProjectSaved(project)
    }

    override fun requestProjectCreation() {
        Controllers.visualization().view?.requestProjectCreation()
    }

    private fun apply(action: ProjectAction) {
        Controllers.projects().apply(Controllers.visualization().data().session, action)
    }

    override fun onNewProject() = apply {
        // The new project takes the localized my_project name, and the selection is cleared.
        it.project = Project(StringResources.getString(requireContext(), R.string.my_project))
        it.selectedConfigurations.clear()
    }

    /**
     * Only the id is cleared; the configurations and the selection stay.
     */
    override fun onDuplicate() = apply { it.project.id = null }

    override fun onEmpty() = apply {
        // Clears the configurations and the selection, but keeps the project itself with its id
        // and name.
        it.project.configurations.clear()
        it.selectedConfigurations.clear()
    }

    override fun onDelete() = apply {
        // Deletes the project from storage first, then puts a new project with the localized
        // default name in the session.
        Database.instance.projects().delete(it.project)
        it.project = Project(StringResources.getString(requireContext(), R.string.my_project))
    }
}
