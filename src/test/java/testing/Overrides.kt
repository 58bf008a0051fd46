package testing

import android.content.res.Resources

/**
 * Resources that answer as base does, except for the booleans and texts the test sets: null from
 * booleans or texts keeps base's value.
 */
@Suppress("DEPRECATION")
fun overriding(base: Resources, booleans: (Int) -> Boolean? = { null }, texts: (Int) -> CharSequence? = { null }): Resources =
    object : Resources(base.assets, base.displayMetrics, base.configuration) {
        override fun getBoolean(id: Int) = booleans(id) ?: base.getBoolean(id)

        override fun getText(id: Int) = texts(id) ?: base.getText(id)
    }
