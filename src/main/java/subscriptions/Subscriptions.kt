package subscriptions

import io.reactivex.rxjava3.disposables.Disposable

/**
 * The Rx subscriptions of a screen, one under each key.
 */
class Subscriptions {
    private val disposables = HashMap<Any, Disposable>()

    /**
     * Keeps the Disposable that factory gives under key, disposing the one it replaces.
     */
    fun subscribe(key: Any, factory: () -> Any) {
        disposables.put(key, factory() as Disposable)?.dispose()
    }

    fun clear() {
        disposables.values.forEach { it.dispose() }
        disposables.clear()
    }
}
