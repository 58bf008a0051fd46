package app.state

import app.startup.StringResources
import app.appcontext.AppContextRegistry
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The app's state: the session's project.
 */
class AppState private constructor() {
    private val data = Data()

    fun data() = data

    class Data {
        val session = Session()
    }

    class Session {
        var project = Project(StringResources.getString(AppContextRegistry.registration!!.context, R.string.my_project))
    }

    companion object {
        private var instance: AppState? = null

        @JvmStatic
        fun get(): AppState = instance ?: AppState().also { instance = it }
    }
}
