/*
 * Shows, moves or hides the step-by-step help bubble in the visualization's help container. For a
 * non-null step it picks an anchor, a placement and dimension resources from the step type, then
 * stores new params in the container and resets its listeners, animations and paint alphas. Next
 * it lets the fragment bind the step content and computes the layout and highlight. On first
 * display, or for step 0, the bubble appears at its final size. Otherwise it glides to its new
 * position while width and height animate over 400 ms, then finishResize runs. A null step fades
 * the bubble and overlay out and hides the fields.
 */
package app.ui.actions

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.help.HelpManager
import app.startup.AnimationType
import app.startup.HelpSteps
import app.startup.ViewAnimator
import app.startup.ViewHelper
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import visualization.VisualizationMainView

/**
 * Called with the main view each time the help step changes; a null step removes the help bubble.
 */
class HelpStepAnimator(val step: HelpSteps.StepInfo?, val fragment: VisualizationMainFragment) : (VisualizationMainView) -> Unit {
    override fun invoke(fields: VisualizationMainView) {
        if (step != null) {
            // Configure parameters depending on the step type
            val target: HelpManager.Target?
            val position: TalrerelButtonContainer.Position
            val heightId: Int
            val widthId: Int
            // Only BUTTON steps anchor to a target view; CENTER_PHOTO and GIF steps have no target
            // and use centre or bottom placement with their own size resources.
            when (step.step.type) {
                HelpSteps.StepType.BUTTON -> {
                    target = step.step.target
                    position = TalrerelButtonContainer.Position.BUTTON
                    heightId = R.dimen.visualization_step_by_step_help_height
                    widthId = R.dimen.visualization_step_by_step_help_width
                }
                HelpSteps.StepType.CENTER_PHOTO -> {
                    target = null
                    position = TalrerelButtonContainer.Position.CENTER
                    heightId = R.dimen.visualization_step_by_step_help_center_photo_height
                    widthId = R.dimen.visualization_step_by_step_help_center_photo_width
                }
                HelpSteps.StepType.GIF -> {
                    target = null
                    position = TalrerelButtonContainer.Position.BOTTOM
                    heightId = R.dimen.visualization_step_by_step_help_gif_height
                    widthId = R.dimen.visualization_step_by_step_help_gif_width
                }
                else -> throw IllegalArgumentException("Unsuported step type : ${step.step.type}")
            }
            val container = fields.container()
            // startVisible is true only for the step at index 0, which later skips the
            // move-and-resize animation.
            val params = TalrerelButtonContainer.Params(
                longPressView = target,
                position = position,
                heightPx = fields.resources.getDimensionPixelOffset(heightId),
                widthPx = fields.resources.getDimensionPixelOffset(widthId),
                startVisible = step.index == 0
            )
            val onHelpViewReady: (View) -> Unit = { view -> fragment.bindHelpStep(view, step) }

            // Without previous help, the view fades in at its place instead of moving
            val firstDisplay = container.params == null
            // Animations from the previous step are cancelled before the params change, so a
            // running move or fade cannot overwrite the new state.
            ViewHelper.cancelAnimations(container.bigHelpView)
            container.params = params
            // Both step listeners are cleared, so callbacks set for the previous step do not fire
            // for this one.
            container.pendingStepListener = null
            container.stepListener = null
            container.cancelAnimations()
            if (firstDisplay) {
                // Only a fresh bubble starts transparent; a bubble that is already visible keeps
                // its alpha and is moved instead.
                container.bigHelpView.alpha = 0f
            }
            // Overlay and border paints restart at 0 and are raised to 255 by fadeOverlay below.
            container.overlayPaint.alpha = 0
            container.borderPaint.alpha = 0
            container.animationDone = false
            onHelpViewReady(container.bigHelpView)
            // params was assigned just above, so the !! cannot fail here. layout.first holds the
            // bubble's target x and y, and layout.second holds an optional highlight path.
            val layout = container.computeLayout(params, container.params!!.heightPx, container.params!!.widthPx)
            val highlight = layout.second
            // A null highlight resets the path, so the previous step's highlight is not kept.
            if (highlight != null) {
                container.highlightPath.set(highlight)
            } else {
                container.highlightPath.reset()
            }
            ViewAnimator.FACTORY.create(container.bigHelpView, AnimationType.ALPHA_IN).start()
            // The second argument is 0 on first display and 400 otherwise, matching the 400 ms
            // move below.
            container.fadeOverlay(255, if (firstDisplay) 0 else 400)
            if (!firstDisplay && !params.startVisible) {
                // The bubble's current on-screen size is the starting point of the resize and is
                // copied into helpSize.
                val height = container.bigHelpView.height
                val width = container.bigHelpView.width
                container.helpSize.set(width, height)
                // The bubble is re-measured at most at its current size and laid out at its
                // current bounds, so the animation starts from the old geometry.
                container.bigHelpView.measure(
                    View.MeasureSpec.makeMeasureSpec(container.helpSize.x, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(container.helpSize.y, View.MeasureSpec.AT_MOST)
                )
                container.bigHelpView.layout(
                    container.bigHelpView.left,
                    container.bigHelpView.top,
                    container.bigHelpView.right,
                    container.bigHelpView.bottom
                )
                container.requestLayout()
                // The move and the resize share a 400 ms duration with the same easing; the move
                // animator is kept in propertyAnimators with the container's other animations.
                val propertyAnimator = container.bigHelpView.animate()
                    .x(layout.first[0].toFloat())
                    .y(layout.first[1].toFloat())
                    .setDuration(400L)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                container.propertyAnimators.add(propertyAnimator)
                propertyAnimator.start()
                // Width and height each go from the current size to the step's pixel size (for
                // example, 300 to 500 px wide), and every frame updates helpSize and requests a
                // layout.
                val widthAnimator = ValueAnimator.ofInt(width, params.widthPx)
                widthAnimator.addUpdateListener { animation ->
                    container.helpSize.x = animation.animatedValue as Int
                    container.requestLayout()
                }
                val heightAnimator = ValueAnimator.ofInt(height, params.heightPx)
                heightAnimator.addUpdateListener { animation ->
                    container.helpSize.y = animation.animatedValue as Int
                    container.requestLayout()
                }
                val set = AnimatorSet()
                set.setDuration(400L).interpolator = AccelerateDecelerateInterpolator()
                set.playTogether(heightAnimator, widthAnimator)
                container.animatorSets.add(set)
                set.start()
                // finishResize is posted on the container's handler after the same 400 ms, rather
                // than being tied to the animator's end.
                container.animationHandler.postDelayed({ container.finishResize() }, 400L)
            } else {
                // With no animated transition, the bubble takes its final size at once and is
                // marked done.
                container.animationDone = true
                container.helpSize.set(container.params!!.widthPx, container.params!!.heightPx)
            }
        } else {
            // Hide the help view
            val container = fields.container()
            // Only a bubble that is set up gets faded; when params is null, only the fields are
            // hidden.
            if (container.params != null) {
                container.cancelAnimations()
                container.animationDone = true
                val previousParams = container.params
                // The active step listener is moved to pending before the fade-out starts.
                container.pendingStepListener = container.stepListener
                val animator = ViewAnimator.FACTORY.create(container.bigHelpView, AnimationType.ALPHA_OUT)
                // params is cleared at the end of the fade only if it is still the same object, so
                // a step shown during the fade keeps its params.
                animator.onEnd = {
                    if (container.params === previousParams) {
                        container.params = null
                    }
                }
                animator.start()
                container.fadeOverlay(0, 0)
            }
            // The fields are hidden whether or not a bubble was on screen.
            fields.hide()
        }
    }
}
