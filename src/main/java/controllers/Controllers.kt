package controllers

/**
 * The controllers a screen may answer for.
 */
object Controllers {
    enum class Type {
        PROJECTS_IN_DRAWER,
        PROJECTS_IN_ACTIVITY
    }
}
