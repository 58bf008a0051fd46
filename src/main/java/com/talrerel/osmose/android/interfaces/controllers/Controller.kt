package com.talrerel.osmose.android.interfaces.controllers

/**
 * The part of a screen that serves one navigation destination.
 */
interface Controller {
    enum class Destination {
        BOOKMARKS,
        PROJECTS,
        SETTINGS,
        FEEDBACK,
        WEBSITE,
        PRIMARY,
        HOME,
        CATALOG_IN_HOME_PRIMARY,
        CATALOG_IN_HOME_SECONDARY
    }

    val destination: Destination
}
