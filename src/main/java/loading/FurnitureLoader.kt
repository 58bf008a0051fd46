/*
 * Looks up a furniture by id on the io scheduler and delivers it, or the failure, on the main
 * thread. The subscription is kept under one fixed key, so a new load disposes a pending one.
 */
package loading

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import storage.Database
import subscriptions.Subscriptions

/**
 * Loads a stored furniture off the main thread.
 */
object FurnitureLoader {
    fun load(id: Long, catalogId: String?, subscriptions: Subscriptions, onLoaded: (Furniture) -> Unit, onError: (Throwable) -> Unit) {
        subscriptions.subscribe("FurnitureLoad") {
            // A missing furniture becomes a NoSuchElementException, because a Single may not emit
            // null; onError then receives it.
            Single.fromCallable { Database.instance.furnitures().findById(id) ?: throw NoSuchElementException("No furniture $id") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded, onError)
        }
    }
}
