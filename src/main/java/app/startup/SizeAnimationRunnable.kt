package app.startup

import android.view.View

/**
 * Ends a SizeAnimation: the layout size goes back to endSize (the layout param the view had
 * before), the view is VISIBLE when it grew to a positive endState and takes endVisibility
 * otherwise, then onEnd runs.
 */
class SizeAnimationRunnable(
    private val endState: Int,
    private val view: View,
    private val endVisibility: Int,
    private val axis: Int,
    private val endSize: Int,
    private val onEnd: Function0<Unit>?
) : Runnable {
    override fun run() {
        if (axis == 0) {
            view.layoutParams.height = endSize
        } else {
            view.layoutParams.width = endSize
        }
        view.visibility = if (endState > 0) View.VISIBLE else endVisibility
        view.requestLayout()
        onEnd?.invoke()
    }
}
