/*
 * Fills the project's tag fields with suggestions. Invoking reads all project-type tags from the
 * database on the io scheduler, maps them through TagAdapterFactory for this project, and hands
 * the result on the main thread to AdapterAssigner for the given field views. Errors are shown
 * through ErrorSink. The returned value is the subscription, typed as Any.
 */
package app.startup

import android.content.Context
import android.widget.EditText
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import storage.Database

class ProjectTagSync(
    private val context: Context,
    private val project: Project,
    private val fieldViews: Map<FieldKey, EditText>,
    private val errorSink: views.ErrorView
) : () -> Any {
    override fun invoke(): Any {
        val tagDao = Database.instance.tagDao()
        val taggableType = Taggable.TaggableType.PROJECT
        // fromCallable defers the DAO query until subscribe, so each invoke runs a new query.
        return Single.fromCallable { tagDao.getTags(taggableType) }.subscribeOn(Schedulers.io())
            .map(
                TagAdapterFactory(context, this.project)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AdapterAssigner(
                    fieldViews
                ),
                ErrorSink(errorSink)
            )
    }
}
