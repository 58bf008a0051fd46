package controllers

import android.view.View
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.runtime.Project
import storage.Database

/**
 * Opens, saves and closes the projects of a screen.
 */
interface AppProjectController {
    fun addListener(listener: ProjectControllerListener)

    fun removeListener(listener: ProjectControllerListener)

    fun isInitialized(): Boolean

    fun initialize(mode: BaseFragment.DisplayMode)

    fun open(project: Project)

    /**
     * Goes back to the list, telling the listeners; with no project open, does nothing.
     */
    fun closeProject()

    fun projectSaver(): Database.ProjectDao

    fun data(): Data

    class Data(val loadingView: LoadingView?)

    class LoadingView(private val view: View) {
        fun show(visible: Boolean) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
