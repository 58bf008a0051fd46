package app.services

import android.content.Context
import app.base.Store

/**
 * The app's store; one instance, built by ServicesFactory.FACTORY.
 */
class DefaultServices(context: Context) : Store {
    companion object {
        private var instance: DefaultServices? = null

        @Synchronized
        fun get(context: Context): DefaultServices =
            instance ?: ServicesFactory.FACTORY(context).also { instance = it }
    }
}
