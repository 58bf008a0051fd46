/*
 * When the given animator ends, clears the container, adds the new view, and fades that view in
 * from transparent over half of a 200 ms duration.
 */
package app.startup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup

class ViewSwapListener(
    private val animator: ObjectAnimator,
    private val container: ViewGroup,
    private val view: View?
) : AnimatorListenerAdapter() {
    private val duration: Long = 200

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        container.removeAllViews()
        // Alpha is zeroed before the view is added so it starts invisible. 200 / 2 gives a 100 ms
        // fade-in.
        view!!.alpha = 0f
        container.addView(view)
        PropertyAnimators.floatAnimator(
            view,
            AnimatedProperty.ALPHA,
            view.alpha,
            1f
        ).setDuration(duration / 2).start()
    }
}
