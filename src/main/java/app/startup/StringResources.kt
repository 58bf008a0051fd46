package app.startup

import android.content.Context
import androidx.annotation.StringRes

/**
 * The app's strings, read from its resources.
 */
object StringResources {
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int): String = context.getString(id)
}
