package app.ui.views

import android.view.View
import androidx.annotation.StringRes
import app.startup.s

/**
 * Holds the views of a root view, looked up by id.
 */
open class BaseViewHolder(val root: View) {
    fun findView(id: Int): View = root.findViewById(id)

    fun s(@StringRes id: Int): String = root.context.s(id)
}
