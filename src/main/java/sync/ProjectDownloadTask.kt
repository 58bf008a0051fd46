package sync

import app.appcontext.AppContextRegistry
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import server.CatalogServer

/**
 * Downloads the configuration's predefined project off the main thread, then hands the
 * configuration to onSuccess, or the failure to onError, on the main thread.
 */
class ProjectDownloadTask(
    private val configuration: Configuration,
    private val onSuccess: Consumer<Any>,
    private val onError: Consumer<Any>
) : () -> Any {
    override fun invoke(): Any =
        Single.fromCallable {
            CatalogServer.project(AppContextRegistry.registration!!.context, configuration.predefinedProject()!!)
            configuration
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError)
}
