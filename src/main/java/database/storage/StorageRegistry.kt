/*
 * Creates each storage on its first request and returns that same instance afterwards; getStorage
 * is synchronized so concurrent first calls build it only once.
 */
package database.storage

import java.util.EnumMap

/**
 * The app's storages, one of each type.
 */
class StorageRegistry {
    enum class StorageType { CART, BOOKMARKS }

    private val storages = EnumMap<StorageType, Any>(StorageType::class.java)

    @Synchronized
    fun getStorage(type: StorageType): Any = storages.getOrPut(type) {
        when (type) {
            StorageType.CART -> CartStorage()
            StorageType.BOOKMARKS -> BookmarkStorage()
        }
    }
}
