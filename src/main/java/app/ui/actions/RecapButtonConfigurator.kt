/*
 * Configures one recap button. From the button type and layout variant it picks which of the
 * primary, secondary or project views to use, along with a style, a label and a click action. It
 * then styles that view, makes it visible, wires the click and records the view in buttonsByType
 * under that type.
 */
package app.ui.actions

import android.view.View
import app.startup.OpenCartAction
import app.startup.StringResources
import app.startup.QuoteTexts
import app.startup.ViewHelper
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import ui.SendButtons
import widget.ButtonView

/** Apply the requested style to the given button. */
class RecapButtonConfigurator(
    val buttonType: ToolRecap.Button,
    val toolRecap: ToolRecap,
    val variant: Int
) : (ToolRecap.ButtonViews) -> Unit {
    override fun invoke(buttonViews: ToolRecap.ButtonViews) {
        val button: TalrerelButton
        val style: ButtonView.ButtonType
        val label: String?
        val action: () -> Unit
        // Variant changes only three cases: 1 makes DIRECT_SEND_MAIN neutral, 3 makes
        // DIRECT_SEND_SECONDARY opaque inverse, and 2 makes PROJECT use the alternate view.
        when (buttonType) {
            ToolRecap.Button.ADD_TO_CART -> {
                button = buttonViews.secondaryButton.value
                style = ButtonView.ButtonType.THEMABLE_NEUTRAL
                label = toolRecap.getString(R.string.add_to_cart)
                action = AddToCartAction
            }
            ToolRecap.Button.OPEN_CART -> {
                button = buttonViews.primaryButton.value
                style = ButtonView.ButtonType.OPAQUE_INVERSE
                label = toolRecap.getString(R.string.display_cart)
                // OpenCartAction is built during configuration with the hosting activity, so
                // requireActivity must succeed at this point.
                action = OpenCartAction(toolRecap.requireActivity())
            }
            ToolRecap.Button.DIRECT_SEND_MAIN -> {
                button = buttonViews.primaryButton.value
                style = if (variant == 1) {
                    ButtonView.ButtonType.THEMABLE_NEUTRAL
                } else {
                    ButtonView.ButtonType.OPAQUE_INVERSE
                }
                // The !! expects a main send target whenever this button type is requested;
                // without one, configuration throws.
                val project = SendButtons.mainTarget(buttonViews.context)!!
                label = QuoteTexts.getQuoteText(buttonViews.context, project, QuoteTexts.QuoteTextKey.SEND)
                action = DirectSendMainAction
            }
            ToolRecap.Button.DIRECT_SEND_SECONDARY -> {
                button = buttonViews.secondaryButton.value
                style = if (variant == 3) {
                    ButtonView.ButtonType.OPAQUE_INVERSE
                } else {
                    ButtonView.ButtonType.THEMABLE_NEUTRAL
                }
                // Same rule as above for the secondary target; the label comes from the quote text
                // under the SEND key for that project.
                val project = SendButtons.secondaryTarget(buttonViews.context)!!
                label = QuoteTexts.getQuoteText(buttonViews.context, project, QuoteTexts.QuoteTextKey.SEND)
                action = DirectSendSecondaryAction
            }
            ToolRecap.Button.PROJECT -> {
                // If a project is already present, or the variant is 2, the alternate project view
                // is used instead of the default one.
                button = if (buttonViews.hasProject || variant == 2) {
                    buttonViews.projectAltButton.value
                } else {
                    buttonViews.projectButton.value
                }
                style = ButtonView.ButtonType.THEMABLE_NEUTRAL
                // In edition mode the click opens the edit dialog, otherwise the creation dialog;
                // each dialog action is built at click time with the recap's child fragment
                // manager.
                if (toolRecap.projectMode.isEdition()) {
                    label = StringResources.getString(buttonViews.context, R.string.edit)
                    action = { EditProjectDialogAction(toolRecap)(buttonViews, toolRecap.childFragmentManager) }
                } else {
                    label = StringResources.getString(buttonViews.context, R.string.create_project)
                    action = { CreateProjectDialogAction(toolRecap)(buttonViews, toolRecap.childFragmentManager) }
                }
            }
        }
        ViewHelper.applyStyles(button, style, ButtonView.ButtonShape.DEFAULT_SHAPE)
        button.visibility = View.VISIBLE
        button.text = label
        button.setOnClickListener { action() }
        // The chosen view is registered under its type, replacing any earlier entry for that type.
        buttonViews.buttonsByType[buttonType] = button
    }
}
