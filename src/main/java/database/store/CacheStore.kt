/*
 * Builds each cache the first time it is asked for and returns that same instance afterwards,
 * keyed by CacheType.
 */
package database.store

import database.cache.CompanyCache
import database.cache.HomepageCache
import database.cache.TrendCache
import java.util.EnumMap

/**
 * The app's caches, one of each type.
 */
class CacheStore : CacheManager {
    enum class CacheType { COMPANIES, TRENDS, HOMEPAGES }

    private val caches = EnumMap<CacheType, Any>(CacheType::class.java)

    /**
     * Synchronized so two threads asking at once cannot both build a cache. The result is typed
     * Any, so the caller must cast it to the class its type maps to.
     */
    @Synchronized
    fun getCache(type: CacheType): Any = caches.getOrPut(type) {
        when (type) {
            CacheType.COMPANIES -> CompanyCache()
            CacheType.TRENDS -> TrendCache()
            CacheType.HOMEPAGES -> HomepageCache()
        }
    }
}
