package database.store

/**
 * Gives the app's caches.
 */
interface CacheManager
