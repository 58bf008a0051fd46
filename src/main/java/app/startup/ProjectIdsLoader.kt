/*
 * Invoking starts loading the given ids through the project store and returns the subscription.
 * The cast throws unless the store is a DefaultProjectStore.
 */
package app.startup

import app.AppComponents
import project.DefaultProjectStore

class ProjectIdsLoader(
    private val projectIds: ArrayList<Long>,
    private val onResult: (Boolean) -> Unit,
    private val onError: (Throwable) -> Unit
) : () -> Any {
    override operator fun invoke(): Any =
        (AppComponents.projectStore() as DefaultProjectStore).loadProjects(projectIds).subscribe(
            onResult, ErrorNotifier(onError)
        )
}
