package app.base

import android.content.Context
import com.talrerel.osmose.core.model.application.FileApp
import storage.AppStorage
import java.io.File

/**
 * The files the app copies out of its assets (FontUtils.cacheAsset).
 */
open class FileCache(private val context: Context) : FileApp {
    override fun clearFileCache() {
        File(AppStorage.baseDir(context), "assets").deleteRecursively()
    }

    override fun writeStringToFile(path: String, text: String) {
        File(path).writeText(text)
    }
}
