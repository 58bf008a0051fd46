package projects

/**
 * Hears that the projects list was downloaded.
 */
interface ProjectsObserver {
    fun onProjectsDownloaded(offline: Boolean)
}
