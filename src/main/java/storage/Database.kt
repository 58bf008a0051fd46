/*
 * Stores each project as a Java-serialized blob beside its name in SQLite, and its tags in a
 * separate table keyed by taggable type and id; furniture is read from the catalog server instead.
 * One instance is kept and rebuilt when the registered context changes. save writes a project and
 * rewrites its tags in one transaction, and query deserializes each blob and sets its id from the
 * row.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.appcontext.AppContextRegistry
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.enums.FillMode
import com.talrerel.osmose.core.model.objects.server.Furniture
import server.CatalogServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date

/**
 * The app's SQLite database: its projects and their tags.
 */
class Database private constructor(val context: Context) : SQLiteOpenHelper(context, "osmose.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // id is AUTOINCREMENT, so the ids of deleted projects are not reused.
        db.execSQL("CREATE TABLE projects (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, data BLOB)")
        // Tags have no key, so save and delete remove a project's tags themselves.
        db.execSQL("CREATE TABLE tags (taggable_type TEXT NOT NULL, taggable_id INTEGER NOT NULL, name TEXT NOT NULL, category TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Each call wraps the helper's writable database in a new DAO that holds no other state.
     */
    fun projects() = ProjectDao(writableDatabase)

    fun tagDao() = TagDao(writableDatabase)

    fun furnitures() = FurnitureDao(context)

    /**
     * The furniture of the catalogs the catalog server holds.
     */
    class FurnitureDao(private val context: Context) {
        // Walks the catalog ids in order and returns the first furniture with a matching id; the
        // sequence is lazy, so later catalogs are not read after a match.
        fun findById(id: Long): Furniture? =
            CatalogServer.catalogIds(context).asSequence().flatMap { CatalogServer.catalog(context, it).furniture }.firstOrNull { it.id() == id }

        /**
         * Loads the relations of the furniture; those read from a catalog already hold them.
         */
        fun fill(furniture: List<Furniture>, mode: FillMode) {}
    }

    class ProjectDao(private val db: SQLiteDatabase) {
        fun all(): List<Project> = query("SELECT id, data FROM projects ORDER BY name")

        fun byId(id: Long): Project? = query("SELECT id, data FROM projects WHERE id = ?", id.toString()).firstOrNull()

        /**
         * Stores the project and its tags, with a new update date; a new project gets its id.
         */
        fun save(project: Project) {
            // The date is set before the transaction, so it stays on the object even if the write
            // fails.
            project.setLastUpdateDate(Date())
            db.beginTransaction()
            try {
                val values = ContentValues().apply {
                    // Without an id, the column is left out and SQLite assigns one; with an id,
                    // CONFLICT_REPLACE overwrites that row.
                    project.id?.let { put("id", it) }
                    put("name", project.name())
                    put("data", serialize(project))
                }
                val id = db.insertWithOnConflict("projects", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                project.id = id
                // The old tags go first, so tags removed from the project do not remain stored.
                db.delete("tags", "taggable_type = ? AND taggable_id = ?", arrayOf(Taggable.TaggableType.PROJECT.name, id.toString()))
                for (tag in project.tags) {
                    db.insertOrThrow("tags", null, ContentValues().apply {
                        put("taggable_type", Taggable.TaggableType.PROJECT.name)
                        put("taggable_id", id)
                        put("name", tag.name())
                        put("category", tag.category())
                    })
                }
                // Without this call, endTransaction rolls back every write above.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        fun delete(project: Project) {
            val id = project.id ?: return
            db.delete("projects", "id = ?", arrayOf(id.toString()))
            db.delete("tags", "taggable_type = ? AND taggable_id = ?", arrayOf(Taggable.TaggableType.PROJECT.name, id.toString()))
        }

        private fun query(sql: String, vararg args: String): List<Project> =
            db.rawQuery(sql, args).use { cursor ->
                val projects = ArrayList<Project>()
                while (cursor.moveToNext()) {
                    // Column 1 is data and column 0 is id, matching the SELECT order used by all
                    // and byId.
                    val project = ObjectInputStream(ByteArrayInputStream(cursor.getBlob(1))).use { it.readObject() as Project }
                    // A new project's blob was serialized before save assigned its id, so the id
                    // has to come from the row.
                    project.id = cursor.getLong(0)
                    projects.add(project)
                }
                projects
            }

        private fun serialize(project: Project): ByteArray =
            ByteArrayOutputStream().also { bytes -> ObjectOutputStream(bytes).use { it.writeObject(project) } }.toByteArray()
    }

    class TagDao(private val db: SQLiteDatabase) {
        /**
         * The distinct tags stored for the type.
         */
        fun getTags(type: Taggable.TaggableType): List<LocalTag> =
            db.rawQuery("SELECT DISTINCT name, category FROM tags WHERE taggable_type = ?", arrayOf(type.name)).use { cursor ->
                val tags = ArrayList<LocalTag>()
                while (cursor.moveToNext()) {
                    // DISTINCT keeps one tag per name and category pair across all taggables of
                    // the type.
                    tags.add(LocalTag(cursor.getString(0), cursor.getString(1)))
                }
                tags
            }
    }

    companion object {
        private var current: Database? = null

        /**
         * The database of the registered application context.
         */
        val instance: Database
            /**
             * Synchronized so that two threads do not each build a helper; the cached one is
             * reused only while the registered context is the same object.
             */
            @Synchronized get() {
                val context = AppContextRegistry.registration!!.context
                return current?.takeIf { it.context === context } ?: Database(context).also { current = it }
            }
    }
}
