/*
 * Asks the user where to save a zip archive and returns the source file paired with the chosen
 * Uri.
 */
package app.startup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import java.io.File

class ZipCreateDocumentContract : ActivityResultContract<File, Pair<File, Uri>?>() {
    private var pendingFile: File? = null

    override fun createIntent(context: Context, input: File): Intent {
        // Kept so that parseResult can pair the Uri with its file; a later launch overwrites it.
        pendingFile = input

        return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            // Only the last extension is dropped: "a.b.zip" becomes "a.b".
            putExtra(Intent.EXTRA_TITLE, input.name.substringBeforeLast("."))
            type = "application/zip"
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Pair<File, Uri>? {
        // The Uri is null unless the result is RESULT_OK, so a cancelled picker yields null.
        val uri = intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
        val file = pendingFile
        return if (uri != null && file != null) Pair(file, uri) else null
    }
}
