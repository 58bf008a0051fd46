/*
 * Exposes the app's caches and storages through static accessors, each fetching a typed entry by
 * key from the CacheStore or StorageRegistry held by AppServices. Call init only after
 * AppServices.init, since construction calls AppServices.get(), which throws until then; accessors
 * used before init throw on instance!!.
 */
package data.access

import database.cache.CompanyCache
import database.cache.HomepageCache
import database.cache.TrendCache
import database.storage.BookmarkStorage
import database.storage.CartStorage
import database.storage.StorageRegistry
import database.store.CacheManager
import database.store.CacheStore

/**
 * [android.app.Activity]/`Fragment` independent storage access.
 */
class StorageHolder private constructor() {

    /**
     * Both references are read once at construction, so a later AppServices.init leaves them
     * pointing at the old instance.
     */
    private val cacheStore: CacheStore = AppServices.cache
    private val storage: StorageRegistry = AppServices.get().storage

    //region - Instantiation controls -
    companion object {
        private var instance: StorageHolder? = null

        /**
         * Builds the instance, once AppServices holds its own.
         */
        fun init() {
            instance = StorageHolder()
        }

        /**
         * Each cast fails with ClassCastException if the key maps to another type.
         */
        val companies: CompanyCache
            get() = instance!!.cacheStore.getCache(CacheStore.CacheType.COMPANIES) as CompanyCache
        val trends: TrendCache
            get() = instance!!.cacheStore.getCache(CacheStore.CacheType.TRENDS) as TrendCache
        val homepages: HomepageCache
            get() = instance!!.cacheStore.getCache(CacheStore.CacheType.HOMEPAGES) as HomepageCache
        val cart: CartStorage
            get() = instance!!.storage.getStorage(StorageRegistry.StorageType.CART) as CartStorage
        val bookmarks: BookmarkStorage
            get() = instance!!.storage.getStorage(StorageRegistry.StorageType.BOOKMARKS) as BookmarkStorage
        val cache: CacheManager
            get() = instance!!.cacheStore
    }
    //endregion
}
