package app.startup

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import loading.FurnitureLoader

/**
 * Does nothing once the manager has no activity. Otherwise it loads the furniture by id and opens
 * it in VISUALIZE mode. Load and open errors both end in the manager's handleError.
 */
class VisualizeFurnitureAction(private val manager: AppOpeningManager) : (Furniture) -> Unit {
    override fun invoke(furniture: Furniture) {
        val activity = manager.activity ?: return
        val subscriptions = manager.subscriptions
        val openedCallback = FurnitureOpenedCallback(activity)
        val errorReporter = AppOpeningErrorReporter(manager)
        FurnitureLoader.load(
            furniture.id(),
            null,
            subscriptions,
            CatalogItemOpener(
                activity,
                CatalogItem.Action.VISUALIZE,
                CleanConfigLoader(subscriptions, errorReporter),
                openedCallback,
                0
            ),
            ErrorReporter(errorReporter)
        )
    }
}
