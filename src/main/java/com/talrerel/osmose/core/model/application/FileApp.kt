package com.talrerel.osmose.core.model.application

import java.io.IOException

/**
 * The platform's side of the model's files.
 */
interface FileApp {
    fun clearFileCache()

    @Throws(IOException::class)
    fun writeStringToFile(path: String, text: String)
}
