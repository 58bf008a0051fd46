package toolbox

import buttons.ButtonBar

/**
 * The 3D view's toolbox: its mode, the action selected and whether it is locked.
 */
class Toolbox {
    enum class Mode {
        NO_TOOLBOX,
        TOOLBOX
    }

    enum class UpdateClass {
        BUTTONS,
        UNDO
    }

    var locked = false
    var mode = Mode.NO_TOOLBOX
    var selected: ButtonBar.ButtonAction? = null
        private set

    fun isLocked() = locked

    fun mode() = mode

    fun select(action: ButtonBar.ButtonAction?) {
        selected = action
    }
}
