package app.listener

import app.project.ProjectDraft

/**
 * Hears the project draft a creation dialog submits.
 */
interface CreationListener {
    fun onCreate(draft: ProjectDraft)
}

/**
 * Hears the option picked in a project dialog.
 */
interface SelectionListener {
    fun onNewProject()

    fun onDuplicate()

    fun onEmpty()

    fun onDelete()
}
