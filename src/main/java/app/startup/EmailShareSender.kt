/*
 * Builds a multi-attachment send intent from optional mail fields and starts it, then reports the
 * outcome through the optional callbacks. A null argument leaves its extra off the intent.
 */
package app.startup

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.util.TalrerelFileProvider
import java.io.File

object EmailShareSender {
    fun sendEmail(
        context: Context,
        subject: String? = null,
        text: CharSequence? = null,
        email: String? = null,
        cc: String? = null,
        files: Collection<File>? = null,
        onSent: Function0<Unit>? = null,
        onError: Function1<ActivityNotFoundException, Unit>? = null
    ) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"))
            shareIntent.type = "text/html"
            subject?.let { shareIntent.putExtra(Intent.EXTRA_SUBJECT, it) }
            text?.let { shareIntent.putExtra(Intent.EXTRA_TEXT, it) }
            // Recipient and CC extras are String arrays, so a single address goes in as a
            // one-element array.
            email?.let {
                arrayOf(it)
            }?.let {
                shareIntent.putExtra(Intent.EXTRA_EMAIL, it)
            }
            cc?.let {
                arrayOf(it)
            }?.let {
                shareIntent.putExtra(Intent.EXTRA_CC, it)
            }
            if (files != null) {
                val uris = ArrayList<Uri>()
                for (file in files) {
                    uris.add(TalrerelFileProvider.uriForFile(context, file))
                }
                // A non-null but empty file collection adds no stream extra at all.
                if (!uris.isEmpty()) {
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                }
            }
            // onSent runs only if startActivity returns normally. If no activity can handle the
            // intent, the catch passes the exception to onError and onSent is skipped.
            context.startActivity(shareIntent)
            onSent?.invoke()
        } catch (e: ActivityNotFoundException) {
            onError?.invoke(e)
        }
    }
}
