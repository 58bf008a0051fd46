/*
 * Turns the trimmed text of the input row into a CUSTOM tag. The tag joins the project's tags, the
 * input is cleared, and CustomTagBinder adds the tag's view to the holder's tags panel.
 */
package listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import widgets.InputRow

/**
 * Adds the keyword typed as a CUSTOM tag of the project; a blank or present keyword adds nothing.
 */
class AddTagClickListener(
    private val tagAdd: InputRow,
    private val project: Project,
    private val fragment: ProjectDetailsFragment,
    private val holder: ProjectDetailsFragment.ProjectDetailsHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = tagAdd.input().text.toString().trim()
        // The name is compared exactly and only with CUSTOM tags, so a tag of another category
        // with the same name does not block it.
        if (name.isEmpty() || project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM).any { it.name() == name }) {
            return
        }
        val tag = LocalTag(name, LocalTag.ProjectTagCategory.CUSTOM.dbValue)
        project.tags.add(tag)
        tagAdd.input().setText("")
        CustomTagBinder(fragment.layoutInflater, tag, project)(holder)
    }
}
