package app.filter

import android.content.Context
import prefs.Preferences

/**
 * The AR tracking filter's settings, kept as doubles in the settings file.
 */
object FilterPrefs {
    fun putDouble(context: Context, value: Double, key: String) {
        Preferences.prepare(context, key)
        Preferences.preferences.edit().putLong(key, value.toRawBits()).commit()
        Preferences.changes.notifyChanged(key)
    }

    /**
     * The stored value, 0 when unset.
     */
    fun getDouble(context: Context, key: String): Double {
        Preferences.prepare(context, key)
        return Double.fromBits(Preferences.preferences.getLong(key, 0L))
    }
}
