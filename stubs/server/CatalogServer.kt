// Stand-in for the catalog server, which is not served here: it answers from JSON files in the
// app's storage (catalogs/<id>.json, home_slides.json, projects/<id>.json, documents.json) instead
// of the network. A catalog's furniture may name its videos, variants, predefinedProject (an id
// under projects/) and collection ({"reference", "name"}).
package server

import android.content.Context
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.Video
import org.json.JSONArray
import org.json.JSONObject
import storage.AppStorage
import java.io.File

object CatalogServer {
    private fun file(context: Context, path: String) = File(AppStorage.baseDir(context), path)

    /**
     * The catalog of the id; a missing one fails with FileNotFoundException.
     */
    fun catalog(context: Context, id: String): Catalog {
        val json = JSONObject(file(context, "catalogs/$id.json").readText())
        val catalog = Catalog(id)
        val tabs = json.optJSONArray("tabs") ?: JSONArray()
        for (i in 0 until tabs.length()) {
            catalog.furnitureDescriptionTabs.add(FurnitureDescTabs.ServerTabs.valueOf(tabs.getString(i)))
        }
        val furniture = json.optJSONArray("furniture") ?: JSONArray()
        for (i in 0 until furniture.length()) {
            val item = furniture.getJSONObject(i)
            catalog.add(
                Furniture(
                    item.getString("name"),
                    item.optString("provider").ifEmpty { null },
                    item.optString("reference"),
                    item.optString("photo").ifEmpty { null },
                    item.optBoolean("album"),
                    item.optInt("details"),
                    item.optString("description").ifEmpty { null },
                    item.optLong("id")
                ).apply {
                    videos = item.optJSONArray("videos")?.let { list ->
                        (0 until list.length()).map { Video(list.getJSONObject(it).getString("url"), list.getJSONObject(it).optString("title")) }
                    }
                    variants = item.optJSONArray("variants")?.let { list -> (0 until list.length()).map { list.getString(it) } } ?: emptyList()
                    predefinedProject = item.optString("predefinedProject").ifEmpty { null }
                    collection = item.optJSONObject("collection")?.let { FCollection(it.getString("reference"), it.getString("name")) }
                }
            )
        }
        return catalog
    }

    /**
     * The ids of the catalogs it holds.
     */
    fun catalogIds(context: Context): List<String> =
        file(context, "catalogs").listFiles()?.map { it.nameWithoutExtension }?.sorted() ?: emptyList()

    /**
     * The home slides; none when the file is missing.
     */
    fun homeSlides(context: Context): List<HomeSlide> {
        val source = file(context, "home_slides.json")
        if (!source.exists()) return emptyList()
        val slides = JSONArray(source.readText())
        return (0 until slides.length()).map {
            val slide = slides.getJSONObject(it)
            HomeSlide(slide.getString("title"), slide.optString("photo").ifEmpty { null })
        }
    }

    /**
     * The documents it serves, by id, from documents.json; none when the file is missing.
     */
    fun documents(context: Context): Map<String, Document> {
        val source = file(context, "documents.json")
        if (!source.exists()) return emptyMap()
        val json = JSONObject(source.readText())
        return json.keys().asSequence().associateWith {
            val item = json.getJSONObject(it)
            Document(item.optString("url").ifEmpty { null }, item.getString("fileType"), item.getString("fileableType"), item.getLong("fileableId"))
        }
    }

    /**
     * The predefined project of the id; a missing one fails with FileNotFoundException.
     */
    fun project(context: Context, id: String): JSONObject = JSONObject(file(context, "projects/$id.json").readText())
}
