package state

import android.os.Bundle
import android.view.View

/**
 * Whether a part of the screen has loaded its value; callbacks check loaded before they act.
 */
open class LoadState<T> {
    var loaded: Boolean = false

    private var value: T? = null

    /**
     * Keeps what create builds from the view, and marks it loaded.
     */
    fun build(view: View, savedInstanceState: Bundle?, create: (View) -> T) {
        value = create(view)
        loaded = true
    }

    /**
     * Runs block on the value while it is loaded.
     */
    fun withView(block: T.() -> Unit) {
        if (loaded) value?.block()
    }

    fun invalidate() {
        loaded = false
        value = null
    }
}
