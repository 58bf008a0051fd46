package app.startup

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * The string of the resource id.
 */
fun Context.s(@StringRes id: Int): String = StringResources.getString(this, id)

/**
 * The string of the resource id, in the fragment's context.
 */
fun Fragment.s(@StringRes id: Int): String = requireContext().s(id)
