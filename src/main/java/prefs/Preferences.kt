package prefs

import android.content.Context
import android.content.SharedPreferences
import app.appcontext.AppContextRegistry
import app.settings.Settings
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The app's settings, in one SharedPreferences file.
 */
object Preferences : Settings {
    lateinit var preferences: SharedPreferences
        private set

    val changes = Changes()

    override fun supportUrl(): String = AppContextRegistry.registration!!.context.getString(R.string.support_url)

    fun catalogKey(catalog: Catalog, name: String): String = name + "_" + catalog.id

    /**
     * The stored flag, false when unset.
     */
    fun getBoolean(context: Context, key: String): Boolean {
        prepare(context, key)
        return preferences.getBoolean(key, false)
    }

    fun putFloat(context: Context, key: String, value: Float) {
        prepare(context, key)
        preferences.edit().putFloat(key, value).commit()
        changes.notifyChanged(key)
    }

    /**
     * The stored value, 0 when unset.
     */
    fun getFloat(context: Context, key: String): Float {
        prepare(context, key)
        return preferences.getFloat(key, 0f)
    }

    fun putInt(context: Context, key: String, value: Int) {
        prepare(context, key)
        preferences.edit().putInt(key, value).commit()
        changes.notifyChanged(key)
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        prepare(context, key)
        preferences.edit().putBoolean(key, value).commit()
        changes.notifyChanged(key)
    }

    /**
     * Opens the settings file and gives these settings.
     */
    fun get(context: Context): Preferences {
        refresh(context)
        return this
    }

    /**
     * Opens the settings file again.
     */
    fun refresh(context: Context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    /**
     * Opens the settings file, before key is read or written.
     */
    fun prepare(context: Context, key: String) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    /**
     * Tells its listeners which key was written.
     */
    class Changes {
        private val listeners = ArrayList<(String) -> Unit>()

        fun addListener(listener: (String) -> Unit) {
            listeners.add(listener)
        }

        fun notifyChanged(key: String) {
            for (listener in ArrayList(listeners)) {
                listener(key)
            }
        }
    }
}
