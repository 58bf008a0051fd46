package storage

import android.content.Context
import java.io.File

/**
 * Where the app keeps its files.
 */
object AppStorage {
    fun baseDir(context: Context): File = context.filesDir
}
