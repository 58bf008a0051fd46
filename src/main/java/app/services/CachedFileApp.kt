package app.services

import android.content.Context
import app.base.FileCache

/**
 * [FileCache] which supports clearing Glide's cache.
 */
class CachedFileApp(private val context: Context) :
    FileCache(context) {
    override fun clearFileCache() {
        // The base cache is cleared first; if that throws, the Glide step below never runs.
        super.clearFileCache()
        com.bumptech.glide.c_2.c(context).b()
    }
}
