/*
 * Animates a view's height (axis 0) or width from startSize by sizeDelta, writing the new size
 * into its layout params on each frame. At interpolated time 1 it posts the end runnable once.
 * cancel instead jumps to endSize and shows the sibling views instantly.
 */
package app.startup

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class SizeAnimation(
    private val view: View,
    private val startSize: Int,
    val sizeDelta: Int,
    private val axis: Int,
    val endState: Int,
    val endVisibility: Int,
    val endSize: Int,
    private val onEnd: Function0<Unit>?,
    private val siblings: Array<View>
) : Animation() {
    /**
     * Makes sure the end runnable is posted at most once, even if time 1 is applied again.
     */
    private var started = true
    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        if (interpolatedTime == 1f) {
            if (started) {
                started = false
                view.post(SizeAnimationRunnable(endState, view, endVisibility, axis, endSize, onEnd))
            }
        } else {
            // Clamped to at least 1 pixel. For example, start 0 and delta 200 give 50 at time
            // 0.25, and give 1 rather than 0 at time 0.
            val newSize = maxOf(1, (startSize + sizeDelta * interpolatedTime).toInt())
            // axis 0 animates the height, any other value the width
            if (axis == 0) {
                view.layoutParams.height = newSize
                view.layoutParams = view.layoutParams
            } else {
                view.layoutParams.width = newSize
            }
        }
        view.requestLayout()
    }

    override fun cancel() {
        super.cancel()
        view.animation = null
        if (axis == 0) {
            view.layoutParams.height = endSize
        } else {
            view.layoutParams.width = endSize
        }
        for (sibling in siblings) {
            ViewAnimator.FACTORY.create(sibling, AnimationType.ALPHA_IN).setMode(AnimationMode.INSTANT).start()
        }
        view.requestLayout()
        if (startSize == 0) {
            view.visibility = endVisibility
        }
    }
}
