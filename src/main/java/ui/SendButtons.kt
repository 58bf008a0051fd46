package ui

import android.content.Context
import com.talrerel.osmose.android.pergosolar.R
import quote.Version

/**
 * The targets of the direct-send buttons, named by strings; null when none is set.
 */
object SendButtons {
    fun mainTarget(context: Context) = target(context.getString(R.string.direct_send_main))

    fun secondaryTarget(context: Context) = target(context.getString(R.string.direct_send_secondary))

    private fun target(name: String) = if (name.isEmpty()) null else Version.valueOf(name)
}
