package app.startup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.animation.doOnEnd

/**
 * Second half of a bounce: when the scale-up ends, the view scales back to 1 over the other half
 * of duration, then onEnd runs. A cancelled scale-up only detaches the listener.
 */
class BounceEndListener(
    private val view: View,
    private val animator: ObjectAnimator,
    private val duration: Long,
    private val onEnd: Function0<Unit>?
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        val back = PropertyAnimators.multipleFloatAnimator(
            view,
            PropertyValues(AnimatedProperty.SCALE_X, 1f),
            PropertyValues(AnimatedProperty.SCALE_Y, 1f)
        ).setDuration(duration / 2)
        back.doOnEnd { onEnd?.invoke() }
        back.start()
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }
}
