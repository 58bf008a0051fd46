package util

import android.content.Context
import com.talrerel.osmose.android.pergosolar.R

/**
 * The automatograph links of a project: the flag and the two URLs.
 */
object AutomatographHelper {
    fun isAvailable(context: Context) = context.resources.getBoolean(R.bool.enable_automatograph)

    fun requestLink(context: Context) = context.getString(R.string.automatograph_request_link).ifEmpty { null }

    fun quoteLink(context: Context) = context.getString(R.string.automatograph_quote_link).ifEmpty { null }
}
