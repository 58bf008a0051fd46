package services

import database.storage.StorageRegistry
import database.store.CacheStore

/**
 * The app's caches and storages.
 */
interface Services {
    val cache: CacheStore
    val storage: StorageRegistry
}
