package app.startup

import android.app.Activity
import android.content.Intent
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Opens a catalog furniture for its action: its configuration is loaded, then opened.
 */
class CatalogItemOpener(
    @Suppress("UNUSED_PARAMETER") activity: Activity,
    @Suppress("UNUSED_PARAMETER") action: CatalogItem.Action,
    private val configLoader: (Configuration) -> Unit,
    private val openedCallback: () -> Unit,
    @Suppress("UNUSED_PARAMETER") id: Int
) : (Furniture) -> Unit {
    override fun invoke(furniture: Furniture) {
        configLoader(Configuration(furniture.name(), furniture.reference(false, false, false), null, furniture.mainPhoto(), furniture))
        openedCallback()
    }
}

/**
 * Shows the opened furniture in the visualization, in place of the activity.
 */
class FurnitureOpenedCallback(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, VisualizationActivity::class.java))
        activity.finish()
    }
}

/**
 * Reports an error to the activity's handler.
 */
class ActivityErrorCallback(
    private val onError: (Throwable) -> Unit,
    private val activity: Activity,
    @Suppress("UNUSED_PARAMETER") id: Int
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (!activity.isFinishing) onError(error)
    }
}
