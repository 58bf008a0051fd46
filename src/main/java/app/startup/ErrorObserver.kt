/*
 * Forwards errors from an observable to a handler for one stretch of a lifecycle owner's life. The
 * subscription is disposed at the owner's next pause.
 */
package app.startup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable

object ErrorObserver {
    /**
     * Passes the errors to onError until owner pauses.
     */
    fun observe(errors: Observable<Throwable>, onError: (Throwable) -> Unit, owner: LifecycleOwner) {
        val subscription = errors.subscribe { onError(it) }
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                // The observer removes itself, so later pauses of the owner run nothing.
                owner.lifecycle.removeObserver(this)
                subscription.dispose()
            }
        })
    }
}
