package project

import io.reactivex.rxjava3.core.Single
import storage.Database

/**
 * The projects kept in the app's database.
 */
class DefaultProjectStore {
    /**
     * True when every id is a stored project.
     */
    fun loadProjects(ids: List<Long>): Single<Boolean> =
        Single.fromCallable { ids.all { Database.instance.projects().byId(it) != null } }
}
