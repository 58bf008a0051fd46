package configuration

import app.state.AppState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import loader.ConfigLoad
import state.ProjectState
import subscriptions.Subscriptions

/**
 * Loads the configuration into the visualization's project: a clean load starts a new project
 * named after it.
 */
fun loadConfiguration(configStore: Subscriptions, configuration: Configuration, mode: ConfigLoad.Mode, onError: (Throwable) -> Unit) {
    val data = AppState.get().data()
    if (mode == ConfigLoad.Mode.CLEAN_LOAD_CONFIG) {
        data.session = ProjectState(Project(configuration.name()))
    }
    data.session.project.configurations.add(configuration)
    data.session.current = configuration
}
