package ui.home

import android.os.Bundle
import android.view.View
import app.startup.AnimationMode
import app.startup.AnimationType
import app.startup.ViewAnimator
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import kotlin.math.max
import ui.base.ButtonHolder

/**
 * [ButtonHolder] for the home screen.
 *
 * Manages the primary and secondary panels and their buttons.
 */
class HomeButtonsController(root: View) : ButtonHolder(root) {

    //region - Views - 
    val primaryButton: TalrerelButton by lazy { findView(R.id.fragment_home_primary_button) as TalrerelButton }
    val secondaryButton: TalrerelButton by lazy { findView(R.id.fragment_home_secondary_button) as TalrerelButton }
    val primaryContainer: View by lazy { findView(R.id.fragment_home_primary_container) }
    val secondaryContainer: View by lazy { findView(R.id.fragment_home_secondary_container) }
    val dimView: View by lazy { findView(R.id.fragment_home_dim) }
    /**
     * Throws ClassCastException if the button's parent is not a View.
     */
    val primaryButtonParent: View by lazy { primaryButton.parent as View }
    //endregion

    /**
     * Internal state of the controller.
     *
     *
     * Used to maintain it's state through fragment lifecycle events.
     */
    enum class HomeState {
        /**
         * DEFAULT_STATE means no panel is shown.
         */
        DEFAULT_STATE, DISPLAY_PRIMARY, DISPLAY_SECONDARY
    }

    // used to restore current view state, if navigation has been left.
    private var state: HomeState = HomeState.DEFAULT_STATE


    //region - Instance management -
    /**
     * Restore internal state.
     */
    override fun restoreState(bundle: Bundle?) {
        // A non-null bundle must hold a HomeState under the tag, or the cast fails.
        state = if (bundle != null) {
            bundle.getSerializable(HOME_FRAGMENT_NAVIGATION_STATE_TAG) as HomeState
        } else {
            HomeState.DEFAULT_STATE
        }
    }

    //endregion

    //region -->> Actions management

    /**
     * Hides the currently displayed panel, if any.
     *
     * @return True if event was consumed.
     */
    fun dismissDisplayedPanel(animType: AnimationMode): Boolean {
        // Only state decides the outcome, so a second call after a dismissal returns false.
        when (state) {
            HomeState.DISPLAY_PRIMARY -> {
                hidePrimary(animType)
                // The dim always fades out animated, whatever animType the panel uses.
                fadeDim(false, AnimationMode.ANIMATE)
                // Resetting here means the next back event is not consumed.
                state = HomeState.DEFAULT_STATE
                return true
            }
            HomeState.DISPLAY_SECONDARY -> {
                hideSecondary(animType)
                fadeDim(false, AnimationMode.ANIMATE)
                state = HomeState.DEFAULT_STATE
                return true
            }
            else -> return false
        }
    }

    /**
     * Hides the primary container.
     */
    fun hidePrimary(animType: AnimationMode) {
        // This does not change state; the show methods, dismissDisplayedPanel and restoreState do.
        val hidePrimaryAnimator = ViewAnimator.FACTORY.create(primaryContainer, AnimationType.TO_THE_BOTTOM)
        hidePrimaryAnimator.mode = animType
        hidePrimaryAnimator.start()
        // The arrow points up while the panel is hidden and down while it is shown (see
        // showPrimary).
        primaryButton.setDrawableResources(0, 0, R.drawable.ic_action_arrow_top)
    }

    /**
     * Hides the secondary container.
     */
    fun hideSecondary(animType: AnimationMode) {
        val hideSecondaryAnimator = ViewAnimator.FACTORY.create(secondaryContainer, AnimationType.TO_THE_BOTTOM)
        hideSecondaryAnimator.mode = animType
        hideSecondaryAnimator.start()
        // The secondary button uses the first drawable slot and the primary button the third, so
        // each arrow stays in its own slot.
        secondaryButton.setDrawableResources(R.drawable.ic_action_arrow_top, 0, 0)
    }

    /**
     * Animates the dim view by fading it in or out.
     */
    fun fadeDim(show: Boolean, animType: AnimationMode) {
        if (show) {
            // Fading in and fading out differ only in the animation type.
            val dimIn = ViewAnimator.FACTORY.create(dimView, AnimationType.ALPHA_IN)
            dimIn.mode = animType
            dimIn.start()
        } else {
            val dimOut = ViewAnimator.FACTORY.create(dimView, AnimationType.ALPHA_OUT)
            dimOut.mode = animType
            dimOut.start()
        }
    }

    /**
     * Shows regular options in primary container.
     */
    fun showPrimary(animType: AnimationMode) {
        val showAnimator = ViewAnimator.FACTORY.create(primaryContainer, AnimationType.FROM_SIDE_VERTICAL)
        showAnimator.mode = animType
        showAnimator.start()
        state = HomeState.DISPLAY_PRIMARY

        primaryButton.setDrawableResources(0, 0, R.drawable.ic_action_arrow_bottom)
    }

    /**
     * Shows secondary options in secondary container.
     */
    fun showSecondary(animType: AnimationMode) {
        val showAnimator = ViewAnimator.FACTORY.create(secondaryContainer, AnimationType.FROM_SIDE_VERTICAL)
        showAnimator.mode = animType
        showAnimator.start()
        state = HomeState.DISPLAY_SECONDARY

        secondaryButton.setDrawableResources(R.drawable.ic_action_arrow_bottom, 0, 0)
    }

    //endregion

    //region -->> Internal helpers

    /**
     * Height of the tallest of the primary and secondary buttons.
     */
    fun maxButtonHeight(): Int = max(primaryButton.height, secondaryButton.height)

    //endregion

    companion object {
        /**
         * Bundle tag to store current navigation state when it has been interrupted.
         */
        const val HOME_FRAGMENT_NAVIGATION_STATE_TAG = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
    }

}
