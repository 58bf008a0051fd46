/*
 * Three drawer screens built on BaseActivity. Bookmarks and settings set a title, and settings
 * also adds its fragment once. The projects screen hosts the project list and pushes a project's
 * details onto the back stack. It is also the projects controller: it keeps listeners, tells them
 * when a project closes or a download ends, and saves through the Database projects store. The
 * back-stack count decides both the back title's text and whether a tap on it pops.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.home.ProjectsFragment
import app.home.SettingsFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import controllers.AppProjectController
import controllers.Controllers
import controllers.ProjectControllerListener
import projects.ProjectsObserver
import storage.Database

/**
 * The bookmarks screen of the drawer.
 */
class BookmarksActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.drawer_bookmarks)
    }
}

/**
 * The projects screen of the drawer: the list, and a project's details over it.
 */
open class ProjectsActivity : BaseActivity(), AppProjectController, ProjectsObserver {
    private val listeners = ArrayList<ProjectControllerListener>()
    private var initialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.drawer_projects)
        // Only on a fresh start, because after recreation the fragment manager restores the list
        // and any details itself.
        if (savedInstanceState == null) {
            replaceFragment(ProjectsFragment(), "PROJECTS")
            // A project asked for by another screen opens over the list.
            val id = intent.getLongExtra(PROJECT_ID_EXTRA, -1L)
            // The extra defaults to -1, so a missing id or any negative one opens nothing. An id
            // with no stored project also opens nothing.
            if (id >= 0) {
                Database.instance.projects().byId(id)?.let { open(it) }
            }
        }
        // While details show, the back title is up.
        supportFragmentManager.addOnBackStackChangedListener {
            // For example, when open() pushes details the count goes from 0 to 1 and the back
            // title reads back. Popping to 0 sets it to an empty string.
            val details = supportFragmentManager.backStackEntryCount > 0
            toolbarHolder?.setBackTitle(if (details) getString(R.string.back) else "", title.toString())
        }
        findViewById<View>(R.id.toolbar_back_title).setOnClickListener {
            val content = supportFragmentManager.findFragmentById(R.id.content_frame) as? BaseFragment<*>
            // The shown fragment gets the first say, and nothing pops if its onUpPressed returns
            // true. With an empty stack the tap does nothing.
            if (supportFragmentManager.backStackEntryCount > 0 && content?.onUpPressed() != true) {
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Only PROJECTS_IN_ACTIVITY resolves to this activity; any other type gives null.
     */
    override fun controller(type: Controllers.Type): Any? = if (type == Controllers.Type.PROJECTS_IN_ACTIVITY) this else null

    override fun addListener(listener: ProjectControllerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ProjectControllerListener) {
        listeners.remove(listener)
    }

    override fun isInitialized() = initialized

    override fun initialize(mode: BaseFragment.DisplayMode) {
        // The mode is not read; this call only marks the controller as initialized.
        initialized = true
    }

    override fun open(project: Project) {
        val details = ProjectDetailsFragment().apply {
            arguments = bundleOf("NAVIGATION_ITEM_KEY" to ProjectNavigationItem(project.id))
        }
        // The details replace the list and go on the back stack, so back returns to the list.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, details).addToBackStack(null).commit()
    }

    override fun closeProject() {
        // With no details shown there is nothing to close, and the listeners are not told.
        if (supportFragmentManager.backStackEntryCount == 0) {
            return
        }
        // Pops at once, so the list is back before the listeners hear of the close.
        supportFragmentManager.popBackStackImmediate()
        // Iterates over a copy, so a listener that removes itself inside its callback does not
        // disturb the loop.
        ArrayList(listeners).forEach { it.onProjectClosed() }
    }

    override fun projectSaver() = Database.instance.projects()

    /**
     * Builds a new Data on each call. The loading view is wrapped only when the layout has it,
     * otherwise it is null.
     */
    override fun data() = AppProjectController.Data(
        findViewById<View?>(R.id.fragment_projects_loading)?.let { AppProjectController.LoadingView(it) }
    )

    override fun onProjectsDownloaded(offline: Boolean) {
        // Hides the loading view whether or not the download was offline; the offline flag is not
        // read.
        data().loadingView?.show(false)
        ArrayList(listeners).forEach { it.onLoadingChanged(false) }
    }

    companion object {
        const val PROJECT_ID_EXTRA = "ProjectIdKey"
    }
}

/**
 * The settings screen of the drawer.
 */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.drawer_settings)
        if (savedInstanceState == null) {
            replaceFragment(SettingsFragment(), "SETTINGS")
        }
    }
}
