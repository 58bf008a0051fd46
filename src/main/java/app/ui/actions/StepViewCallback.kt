package app.ui.actions

import android.view.View
import buttons.ButtonBar
import visualization.VisualizationMainView

/**
 * The actions of the view's registered buttons that show.
 */
class StepViewCallback(private val fields: VisualizationMainView) : () -> List<ButtonBar.ButtonAction> {
    override fun invoke() = fields.helpManager.buttonsByTarget.filterValues { it.view.visibility == View.VISIBLE }.keys.map { it.action }
}
