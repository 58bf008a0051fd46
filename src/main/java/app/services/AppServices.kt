package app.services

import android.content.Context
import app.appcontext.AppContextRegistry
import app.base.FileCache
import app.base.Preferences
import app.base.ServicesBase
import app.base.Store
import app.base.StringsProvider
import app.preferences.AndroidPreferences
import app.referral.ReferralSetup
import app.settings.Settings
import app.storage.PrimaryStore
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp
import io.branch.referral.d_2
import io.branch.referral.n_2

/**
 * Android services backed by the application context.
 */
class AppServices(context: Context) :
    ServicesBase(context) {
    /**
     * The application context outlives any Activity passed in, so the services built here never
     * keep an Activity alive.
     */
    private val appContext = context.applicationContext
    override fun getStringsProvider(): StringsProvider {
        return LocalizedStrings(appContext)
    }

    override fun getSettings(): Settings {
        return preferences
    }

    override fun getPreferences(): Preferences {
        val preferences = AndroidPreferences.get(appContext)
        // refresh runs after get on every call, and the instance obtained from get is the one
        // returned.
        AndroidPreferences.refresh(appContext)
        return preferences
    }

    override fun getModelApp(): ModelApp {
        // Each call returns a new LocalizedStrings, the same type that getStringsProvider builds.
        return LocalizedStrings(appContext)
    }

    override fun getFileCache(): FileCache {
        // Each call builds a new CachedFileApp; getFileApp below does the same.
        return CachedFileApp(appContext)
    }

    override fun getFileApp(): FileApp {
        return CachedFileApp(appContext)
    }

    override fun getPrimaryStore(): PrimaryStore {
        return store
    }

    override fun getStore(): Store {
        return DefaultServices.get(appContext)
    }

    override fun init() {
        // Creates the shared referral instance only once
        synchronized(d_2::class.java) {
            // The null check sits inside the lock, so concurrent init calls cannot both create the
            // instance.
            if (d_2.x == null) {
                // n_2.a is assigned before d_2.s runs, and ReferralSetup is told only after d_2.x
                // holds the new instance.
                n_2.a = n_2.a(appContext)
                d_2.x = d_2.s(appContext, n_2.b(appContext))
                ReferralSetup.onInstanceCreated(d_2.x, appContext)
            }
        }
        // This runs outside the lock on every init call and replaces any earlier registration.
        AppContextRegistry.registration = AppContextRegistry.Registration(appContext)
    }
}
