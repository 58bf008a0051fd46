package app.startup

import androidx.recyclerview.widget.RecyclerView

/**
 * Posted by ViewHelper.runWhenLoaded: when the state is still loaded, the list scrolls to the item
 * at position (smoothly, to its start, with animate), then action runs.
 */
class PostedAction(
    private val loaded: () -> Boolean,
    private val animate: Boolean,
    private val recycler: RecyclerView,
    private val position: Int,
    private val action: (() -> Unit)?
) : Runnable {
    override fun run() {
        if (!loaded()) {
            return
        }
        if (animate) {
            val scroller = SnapToStartScroller(recycler.context)
            scroller.targetPosition = position
            recycler.layoutManager?.startSmoothScroll(scroller)
        } else {
            recycler.scrollToPosition(position)
        }
        action?.invoke()
    }
}
