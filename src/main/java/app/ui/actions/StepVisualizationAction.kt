/*
 * Advances the help tutorial by one step. It builds the step after the current one and either
 * shows it through HelpStepAnimator or, when no step follows, finishes the tutorial in app state.
 * For a button step inside a shown but closed menu, it first highlights the menu anchor and shows
 * the step once the highlight finishes.
 */
package app.ui.actions

import app.startup.HelpSteps
import app.state.AppState
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import visualization.VisualizationMainView

class StepVisualizationAction(val step: HelpSteps.StepInfo?, val fragment: VisualizationMainFragment) : (VisualizationMainView) -> Unit {
    override fun invoke(fields: VisualizationMainView) {
        // A null step maps to -1, so the next index is 0 and the tutorial starts from its first
        // step.
        val stepIndex: Int = step?.index ?: -1
        val nextStepInfo = HelpSteps.instance.buildStep(fields.context, stepIndex + 1, StepViewCallback(fields))
        if (nextStepInfo != null) {
            val action = Runnable { HelpStepAnimator(nextStepInfo, fragment).invoke(fields) }
            when (nextStepInfo.step.type) {
                HelpSteps.StepType.BUTTON -> {
                    val helpManager = fields.helpManager
                    val container = fields.container()
                    // BUTTON steps must carry a target; the !! throws otherwise.
                    val target = nextStepInfo.step.target!!
                    var hideFields = true
                    val button = helpManager.buttonsByTarget[target]
                    // A target with no registered button is shown directly and the fields are
                    // hidden.
                    if (button == null) {
                        action.run()
                    } else {
                        // A shown but closed menu is opened first, the step follows once it is open
                        val menu = helpManager.menusById[button.menuId]
                        if (menu != null && menu.isShown && !menu.isOpen) {
                            helpManager.highlight(container, menu.anchorView, true) { action.run() }
                            hideFields = false
                        } else {
                            action.run()
                            // The fields stay visible whenever the target's menu is shown, whether
                            // it was already open or is being opened.
                            if (menu != null && menu.isShown && menu.isOpen) {
                                hideFields = false
                            }
                        }
                    }
                    if (hideFields) {
                        fields.hide()
                    }
                }
                else -> {
                    fields.hide()
                    action.run()
                }
            }
        } else {
            // Mark the help as finished
            AppState.get().helpTutorial().finish()
        }
    }
}
