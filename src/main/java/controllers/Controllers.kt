package controllers

import app.state.AppState

/**
 * The controllers a screen may answer for, and the visualization's and projects' controllers.
 */
object Controllers {
    enum class Type {
        PROJECTS_IN_DRAWER,
        PROJECTS_IN_ACTIVITY,
        RECAP_CART,
        RECAP_ALL
    }

    private val projects = ProjectsController()

    fun visualization() = AppState.get()

    fun projects() = projects
}
