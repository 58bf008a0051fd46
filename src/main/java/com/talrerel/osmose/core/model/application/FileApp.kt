package com.talrerel.osmose.core.model.application

/**
 * The platform's side of the model's files.
 */
interface FileApp {
    fun clearFileCache()
}
