package app.services

import android.content.Context
import app.appcontext.AppContextRegistry
import app.base.FileCache
import app.base.ServicesBase
import app.base.Store
import app.base.StringsProvider
import app.settings.Settings
import app.storage.PrimaryStore
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp
import io.branch.referral.Branch
import prefs.Preferences
import com.talrerel.osmose.core.model.objects.server.Catalog
import server.CatalogServer
import server.Document

/**
 * Android services backed by the application context.
 */
class AppServices(context: Context) :
    ServicesBase(context) {
    /**
     * The application context outlives any Activity passed in, so the services built here never
     * keep an Activity alive.
     */
    private val appContext = context.applicationContext
    override fun getStringsProvider(): StringsProvider {
        return LocalizedStrings(appContext)
    }

    override fun getSettings(): Settings {
        return preferences
    }

    override fun getPreferences(): Preferences {
        val preferences = Preferences.get(appContext)
        // refresh runs after get on every call, and the instance obtained from get is the one
        // returned.
        Preferences.refresh(appContext)
        return preferences
    }

    override fun getModelApp(): ModelApp {
        // Each call returns a new LocalizedStrings, the same type that getStringsProvider builds.
        return LocalizedStrings(appContext)
    }

    override fun getFileCache(): FileCache {
        // Each call builds a new CachedFileApp; getFileApp below does the same.
        return CachedFileApp(appContext)
    }

    override fun getFileApp(): FileApp {
        return CachedFileApp(appContext)
    }

    override fun getPrimaryStore(): PrimaryStore {
        return store
    }

    override fun getStore(): Store {
        return DefaultServices.get(appContext)
    }

    /**
     * The catalog server's documents.
     */
    fun documents() = Documents(appContext)

    fun catalogs() = Catalogs(appContext)

    class Documents(private val context: Context) {
        fun findByIds(ids: Set<*>): List<Document> = CatalogServer.documents(context).filterKeys { it in ids }.values.toList()
    }

    class Catalogs(private val context: Context) {
        /**
         * The catalog in use: the one stored under CURRENT_CATALOG_ID, else the first held when
         * firstAsDefault is set.
         */
        fun current(firstAsDefault: Boolean): Catalog? {
            val id = Preferences.get(context).preferences.getString("CURRENT_CATALOG_ID", null)
                ?: if (firstAsDefault) CatalogServer.catalogIds(context).firstOrNull() else null
            return id?.let { CatalogServer.catalog(context, it) }
        }
    }

    companion object {
        /**
         * The app's shared services, built when it starts.
         */
        @JvmField
        var locator: AppServices? = null
    }

    override fun init() {
        // Creates the shared referral instance only once
        Branch.getAutoInstance(appContext)
        // This runs on every init call and replaces any earlier registration.
        AppContextRegistry.registration = AppContextRegistry.Registration(appContext)
    }
}
