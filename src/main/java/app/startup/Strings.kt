package app.startup

import android.content.Context
import androidx.annotation.StringRes

/**
 * The string of the resource id.
 */
fun Context.s(@StringRes id: Int): String = StringResources.getString(this, id)
