package app.ui.actions

import app.startup.AnimationType
import app.startup.ViewAnimator
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import contracts.ProjectSendView
import controllers.Controllers
import visualization.VisualizationMainView

/**
 * Shows the 3D view's menu when hidden, hides it when shown.
 */
class FadeAnimator(private val fragment: VisualizationMainFragment) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        val shown = view.menu.visibility == android.view.View.VISIBLE
        ViewAnimator.FACTORY.create(view.menu, if (shown) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN)
            .apply { hideOnEnd = shown }
            .start()
    }
}

/**
 * Adds the project to the cart.
 */
object AddToCartAction : () -> Unit {
    override fun invoke() {
        Controllers.visualization().view?.onFinalizeRequested(ProjectSendView.Source.ADD_TO_CART)
    }
}

/**
 * Sends the project to the main direct-send target.
 */
object DirectSendMainAction : () -> Unit {
    override fun invoke() {
        Controllers.visualization().view?.onFinalizeRequested(ProjectSendView.Source.DIRECT_SEND_BUTTON_MAIN)
    }
}

/**
 * Sends the project to the secondary direct-send target.
 */
object DirectSendSecondaryAction : () -> Unit {
    override fun invoke() {
        Controllers.visualization().view?.onFinalizeRequested(ProjectSendView.Source.DIRECT_SEND_BUTTON_SECONDARY)
    }
}
