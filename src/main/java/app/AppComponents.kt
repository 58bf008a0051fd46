package app

import project.DefaultProjectStore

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
}
