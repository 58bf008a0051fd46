package app

import app.appcontext.AppContextRegistry
import com.talrerel.osmose.android.pergosolar.R
import project.DefaultProjectStore
import quote.Version
import quoteconfig.QuoteConfig

/**
 * The app's parts that wait for the start-up checks.
 */
object AppComponents {
    /**
     * Set once ArCoreInstaller has stored whether AR can be used.
     */
    var arCoreChecked = false
        private set

    fun onArCoreChecked() {
        arCoreChecked = true
    }

    private val projectStore = DefaultProjectStore()

    fun projectStore() = projectStore

    private val session = Session()

    fun session() = session

    /**
     * How projects are quoted, named by the string quote_version.
     */
    fun quoteVersion() = Version.valueOf(AppContextRegistry.registration!!.context.getString(R.string.quote_version))

    /**
     * The customer's stored quote settings.
     */
    var quoteConfig = QuoteConfig()

    fun quoteSettings(): Any = quoteConfig
}
