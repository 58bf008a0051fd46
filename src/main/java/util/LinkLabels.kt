/*
 * Chooses the text of a link's send button: the request label for the configured request link, and
 * the quote label for any other link.
 */
package util

import android.content.Context
import com.talrerel.osmose.android.pergosolar.R

/**
 * The labels of the automatograph links.
 */
object LinkLabels {
    enum class Action {
        SEND
    }

    fun labelFor(context: Context, link: String, action: Action): String = when (action) {
        // requestLink gives null when its string is empty, and link is never null, so with no
        // request link set every link gets send_quote.
        Action.SEND -> context.getString(
            if (link == AutomatographHelper.requestLink(context)) R.string.send_request else R.string.send_quote
        )
    }
}
