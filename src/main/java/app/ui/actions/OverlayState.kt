package app.ui.actions

import android.view.View
import android.view.ViewGroup

/**
 * The overlay of a screen: whether it is attached, and the views it shows in its container.
 */
class OverlayState {
    var attached = false
    val content = Content()

    class Content {
        var container: ViewGroup? = null
        var first: View? = null
        var second: View? = null
        var third: View? = null

        /**
         * The container holds exactly the slots set, in order.
         */
        fun show() {
            val container = container ?: return
            container.removeAllViews()
            listOfNotNull(first, second, third).forEach { container.addView(it) }
        }
    }
}
