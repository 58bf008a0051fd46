package app.startup

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Plain or HTML text read as HTML.
 */
object HtmlHelper {
    /**
     * Line breaks become <br>, so they survive the HTML reading that folds white space.
     */
    fun formatHtml(text: String): String = text.replace("\r\n", "\n").replace("\n", "<br>")

    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
