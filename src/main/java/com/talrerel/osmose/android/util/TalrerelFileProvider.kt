package com.talrerel.osmose.android.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares the app's files as content:// URIs.
 */
class TalrerelFileProvider : FileProvider() {
    companion object {
        fun uriForFile(context: Context, file: File): Uri =
            getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
