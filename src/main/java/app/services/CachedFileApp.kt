/*
 * Clears the file cache the FileCache base manages, then also empties Glide's on-disk image cache
 * for this context.
 */
package app.services

import android.content.Context
import app.base.FileCache
import com.bumptech.glide.Glide

/**
 * [FileCache] which supports clearing Glide's cache.
 */
class CachedFileApp(private val context: Context) :
    FileCache(context) {
    override fun clearFileCache() {
        super.clearFileCache()
        Glide.get(context).clearDiskCache()
    }
}
