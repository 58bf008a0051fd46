package app.help

import android.view.View
import app.startup.ViewHelper
import buttons.ButtonBar

/**
 * The buttons and menus of the 3D view, which the step-by-step help points at.
 */
class HelpManager {
    /**
     * What a help step points at: a button's action.
     */
    data class Target(val action: ButtonBar.ButtonAction)

    class Button(val view: View, val menuId: Int?)

    class Menu(val anchorView: View) {
        var isShown = true
        var isOpen = false
    }

    val buttonsByTarget = HashMap<Target, Button>()
    val menusById = HashMap<Int, Menu>()

    /**
     * Clicks the anchor, opening its menu, and runs then once the container is laid out again.
     */
    fun highlight(container: View, anchor: View, open: Boolean, then: () -> Unit) {
        if (open) anchor.performClick()
        ViewHelper.runOnNextLayout(container, then)
        container.requestLayout()
    }
}
