package state

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The project in the visualization: the configurations selected and the one shown.
 */
class ProjectState(var project: Project) {
    enum class SummaryState {
        HIDDEN,
        SHOWN
    }

    val selectedConfigurations = ArrayList<Configuration>()
    var current: Configuration? = null
    var summaryState = SummaryState.HIDDEN

    fun isSaved() = project.id != null

    fun currentConfiguration() = current

    fun summaryState() = summaryState

    fun catalog(): Catalog? = current?.furniture()?.ownerCatalog
}

/**
 * A change made to a project state.
 */
fun interface ProjectAction {
    fun applyTo(state: ProjectState)
}
