package app.startup

import app.appcontext.AppContextRegistry
import app.ui.actions.BackgroundTaskRunnable
import app.util.ValuePair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import storage.AppStorage
import java.io.File

/**
 * The report of the files a synchronization missed or found twice, written as HTML.
 */
object FileReportHelper {
    fun describeFileType(fileType: String) = when (fileType) {
        "photo" -> "La photo "
        "model" -> "Le modèle 3D "
        else -> "Le fichier $fileType "
    }

    /**
     * The admin path and the label of a kind of catalog element.
     */
    fun describeFileable(fileableType: String): ValuePair<String?, String> = when (fileableType) {
        "Furniture" -> ValuePair("furnitures", "du meuble")
        "Accessory" -> ValuePair("accessories", "de l'accessoire")
        else -> ValuePair(null, "de l'élément $fileableType")
    }

    /**
     * The link to the element's admin page; null without a base URL or a path.
     */
    fun adminLink(base: String?, path: String?, id: Long): String? =
        if (base == null || path == null) null else " <a target=\"_blank\" href=\"$base$path/$id\">Voir</a>"

    fun reportDirectory() = File(AppStorage.baseDir(AppContextRegistry.registration!!.context), "reports")

    fun reportFile() = File(reportDirectory(), "missing_files.html")

    /**
     * Builds the report off the main thread.
     */
    fun report(failedIds: Set<String>, duplicates: Set<*>, reportHandler: ((String) -> Unit)?, errorHandler: ((Any) -> Unit)?) {
        Completable.fromRunnable(BackgroundTaskRunnable(failedIds, duplicates, reportHandler, errorHandler, 1))
            .subscribeOn(Schedulers.io())
            .subscribe()
    }
}

/**
 * Sets the furniture's variant to the one selected, then tells onChanged.
 */
class VariantSelectedListener(
    private val variants: List<*>,
    private val furniture: com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture,
    private val onChanged: () -> Unit
) : android.widget.AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        furniture.variant = variants[position]?.toString()
        onChanged()
    }

    override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
}
