/*
 * Holds a recycler, an adapter and an orientation, and installs a non-reversed LinearLayoutManager
 * and the adapter only when attach runs while enabled is true.
 */
package lists

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds an adapter to a recycler with a linear layout.
 */
class RecyclerBinding private constructor(
    private val recycler: RecyclerView,
    private val adapter: RecyclerView.Adapter<*>,
    private val orientation: Int
) {
    /**
     * False by default, so attach does nothing until a caller sets this.
     */
    var enabled = false

    fun attach() {
        if (!enabled) return
        recycler.layoutManager = LinearLayoutManager(recycler.context, orientation, false)
        recycler.adapter = adapter
    }

    companion object {
        fun create(recycler: RecyclerView, adapter: RecyclerView.Adapter<*>, orientation: Int) = RecyclerBinding(recycler, adapter, orientation)
    }
}
