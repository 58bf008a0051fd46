package app.project

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The edits of a project dialog: the name and the customer and login tags.
 */
class ProjectDraft {
    var project: Project? = null
        set(value) {
            field = value
            name = value?.name().orEmpty()
        }
    var name = ""
    var changed = false
    var customerTag: LocalTag? = null
    var loginTag: LocalTag? = null

    fun updateName(name: String) {
        this.name = name
    }
}
