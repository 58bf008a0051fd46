package ui.base

import android.os.Bundle
import android.view.View
import app.ui.views.BaseViewHolder

/**
 * Holds the buttons of a screen's root view and their state.
 */
abstract class ButtonHolder(root: View) : BaseViewHolder(root) {
    abstract fun restoreState(bundle: Bundle?)
}
