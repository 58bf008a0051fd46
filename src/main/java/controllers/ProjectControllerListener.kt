package controllers

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Hears what the projects controller does.
 */
interface ProjectControllerListener {
    fun onProjectDeleted(deletedProject: Project)

    fun onProjectClosed()

    fun onLoadingChanged(loading: Boolean)
}
