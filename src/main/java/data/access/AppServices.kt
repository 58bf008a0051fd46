package data.access

import database.storage.StorageRegistry
import database.store.CacheStore
import services.Services

/**
 * Globals contexts holder for the application.
 *
 *
 * Provides a global reachable storage system.
 */
class AppServices private constructor(private val refreshable: Refreshable) : Services {
    override val cache: CacheStore = CacheStore()
    override val storage: StorageRegistry = StorageRegistry()

    //region - Instantiation controls -
    companion object {
        private var instance: AppServices? = null
        // This is a shortcut for get().cache and has the same precondition.
        val cache: CacheStore
            get() = AppServices.get().cache

        /**
         * Gives the app its instance, refreshed through [refreshable].
         */
        fun init(refreshable: Refreshable) {
            instance = AppServices(refreshable)
        }

        // Throws NullPointerException if called before instance is assigned.
        fun get(): AppServices {
            return instance!!
        }
    }
    //endregion
}
