/*
 * Lists the projects stored in the local database by name and opens the tapped one through the
 * activity's projects controller. Once the view exists, a loading indicator shows and an IO job
 * reads every project and checks for a network. The job then posts a task to the main thread with
 * both results. showOfflineProjects and showOnlineProjects copy the rows into the fragment and
 * record the offline flag. refreshList rebuilds the adapter and the offline notice from that
 * state, so it must run after them. The click handler indexes the same held list, so a tapped
 * position matches its row.
 */
package app.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.startup.ConnectionType
import app.startup.connectionType
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import controllers.AppProjectController
import controllers.Controllers
import kotlinx.coroutines.Dispatchers
import projects.ProjectsObserver
import storage.Database

/**
 * The list of the stored projects, by name; a tap opens one.
 */
class ProjectsFragment : BaseFragment<BaseViewHolder>() {
    /**
     * Whether the view is there to show a download.
     */
    @JvmField
    var isReady = false

    @JvmField
    val observers = Observers()

    private val projects = ArrayList<Project>()
    private var offline = false

    /**
     * An activity that implements ProjectsObserver is added as a listener; any other context adds
     * none.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? ProjectsObserver)?.let { observers.listeners.add(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_projects, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isReady = true
        // A missing activity or controller yields null, and the open is then skipped.
        view.findViewById<ListView>(R.id.fragment_projects_list).setOnItemClickListener { _, _, position, _ ->
            (mainActivity?.controller(Controllers.Type.PROJECTS_IN_ACTIVITY) as AppProjectController?)?.open(projects[position])
        }
        view.findViewById<View>(R.id.fragment_projects_loading).visibility = View.VISIBLE
        // Taken before the job starts, since requireContext throws once the fragment is detached
        // and the job runs later on an IO thread.
        val context = requireContext().applicationContext
        jobs.launch("PROJECTS_LOADING", Dispatchers.IO) {
            val downloaded = ArrayList(Database.instance.projects().all())
            val offline = connectionType(context) == ConnectionType.NO_NETWORK
            // Posted to the main looper because views may only be touched there; the task receives
            // the fragment, the offline flag and the rows read.
            Handler(Looper.getMainLooper()).post(ProjectsDownloadedTask(this@ProjectsFragment, offline, downloaded))
        }
    }

    override fun onDestroyView() {
        isReady = false
        super.onDestroyView()
    }

    fun showOfflineProjects(downloaded: ArrayList<Project>) {
        show(downloaded, true)
    }

    fun showOnlineProjects(downloaded: ArrayList<Project>) {
        show(downloaded, false)
    }

    private fun show(downloaded: List<Project>, offline: Boolean) {
        projects.clear()
        projects.addAll(downloaded)
        this.offline = offline
    }

    /**
     * Shows the projects held, and the offline notice when they are the offline ones.
     */
    fun refreshList() {
        // Returns without effect once the view is gone, as after onDestroyView; the held projects
        // remain for a later refresh.
        val root = view ?: return
        root.findViewById<View>(R.id.fragment_projects_offline).visibility = if (offline) View.VISIBLE else View.GONE
        root.findViewById<ListView>(R.id.fragment_projects_list).adapter =
            ArrayAdapter(root.context, R.layout.item_project, R.id.item_project_name, projects.map { it.name() })
    }

    class Observers {
        @JvmField
        val listeners = ArrayList<ProjectsObserver>()
    }
}
