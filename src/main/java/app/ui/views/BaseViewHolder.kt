/*
 * Wraps a root view so subclasses can find children by id and read its context, resources and
 * strings. onBind and clear are empty hooks that BaseFragment calls when the view is set up and
 * torn down.
 */
package app.ui.views

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import app.startup.s

/**
 * Holds the views of a root view, looked up by id.
 */
open class BaseViewHolder(val root: View) {
    val context: Context
        get() = root.context

    val resources: Resources
        get() = root.resources

    fun <T : View> findView(id: Int): T = root.findViewById(id)

    open fun onBind(savedInstanceState: Bundle?) {}

    open fun clear() {}

    fun s(@StringRes id: Int): String = root.context.s(id)
}
