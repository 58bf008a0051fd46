package app.startup

import android.content.Context
import android.widget.EditText
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Project
import data.Database

class ProjectTagSync(
    private val context: Context,
    private val project: Project,
    private val fieldViews: Map<ProjectInfoForm.InputField, EditText>,
    private val errorSink: views.ErrorView
) : () -> Any {
    /**
     * Chains the project tag query with TagAdapterFactory and AdapterAssigner, and ErrorSink
     * reports to the error view.
     */
    override fun invoke(): Any {
        // The !! throws when no database instance exists.
        val tagDao = Database.getInstance()!!.tagDao()
        val taggableType = Taggable.TaggableType.PROJECT
        return ze.z_2.c { tagDao.getTags(taggableType) }.n(yf.a_2.a)
            .j(
                TagAdapterFactory(context, this.project)
            )
            .n(yf.a_2.a)
            .k(ye.b_2.d())
            .l(
                AdapterAssigner(
                    fieldViews
                ),
                ErrorSink(errorSink)
            )
    }
}
