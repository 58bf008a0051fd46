/*
 * Removes itself from the animator on end or cancel, and calls the optional callback only when the
 * animation ends normally.
 */
package app.startup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class VerticalSlideEndListener(
    private val animator: ObjectAnimator,
    private val onEnd: Function0<Unit>?
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }
}
