/*
 * Reads the project of the code from the catalog server and takes its furniture id and catalog
 * field. It finds that furniture in the catalog and wraps its name, reference and main photo in a
 * Configuration.
 */
package loading

import app.appcontext.AppContextRegistry
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import server.CatalogServer

/**
 * Fetches the configuration of a project code from the catalog server.
 */
object ConfigurationFetcher {
    fun fetch(code: String?): Any {
        val context = AppContextRegistry.registration!!.context
        val project = CatalogServer.project(context, code!!)
        val furnitureId = project.getLong("furniture")
        // first throws NoSuchElementException when the catalog holds no furniture with that id.
        val furniture = CatalogServer.catalog(context, project.getString("catalog")).furniture.first { it.id() == furnitureId }
        return Configuration(furniture.name(), furniture.reference(false, false, false), null, furniture.mainPhoto(), furniture)
    }
}
