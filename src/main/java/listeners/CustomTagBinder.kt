/*
 * Inflates an item_tag row for one tag, fills in its name and appends the row to the holder's tags
 * container. The row's remove control drops that same tag object from the project's tags and
 * removes this row view.
 */
package listeners

import android.view.LayoutInflater
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Shows a CUSTOM tag in the tags panel, with a control that removes it from the project.
 */
class CustomTagBinder(
    private val inflater: LayoutInflater,
    private val tag: LocalTag,
    private val project: Project
) : (ProjectDetailsFragment.ProjectDetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsFragment.ProjectDetailsHolder) {
        // attachToRoot is false because the row is added by hand at the end, once its remove
        // listener is set.
        val view = inflater.inflate(R.layout.item_tag, holder.tagsContainer, false)
        view.findViewById<TextView>(R.id.item_tag_name).text = tag.name()
        view.findViewById<TextView>(R.id.item_tag_remove).setOnClickListener {
            project.tags.remove(tag)
            holder.tagsContainer.removeView(view)
        }
        holder.tagsContainer.addView(view)
    }
}
