/*
 * Configures and runs one view animation chosen by AnimationType. A caller gets an instance from
 * FACTORY.create, adjusts the public fields or calls setMode, then calls start. start may wait for
 * the next layout, then waits out the delay, and runAnimation then dispatches on effect to a
 * ViewHelper routine or an inline property animator. The fields are read only when runAnimation
 * executes, so changes made after start but before a deferred run still take effect.
 */
package app.startup

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator

class ViewAnimator
private constructor(val view: View?, val effect: AnimationType) {
    // Milliseconds to wait before running. Zero or a negative value runs at once.
    @JvmField var delay: Long
    // Milliseconds. BOUNCE gives its first scale phase duration / 2, which is 100 ms with the
    // default.
    @JvmField var duration: Long
    // Passed to the hide, translation and collapse helpers. The EXPAND cases ignore it and pass
    // their own flag.
    @JvmField var hideOnEnd: Boolean
    // When this is null the slide-in cases fall back to a DecelerateInterpolator, and BOUNCE keeps
    // the animator's default.
    @JvmField var interpolator: TimeInterpolator?
    @JvmField var mode: AnimationMode
    // For the inline slide-in and BOUNCE cases, this is also called right away when view is null.
    @JvmField var onEnd: Function0<Unit>?
    @JvmField var waitForLayout: Boolean

    companion object FACTORY {
        /**
         * The only way to build an instance, because the constructor is private.
         */
        fun create(target: View, animation: AnimationType): ViewAnimator {
            return ViewAnimator(target, animation)
        }
    }

    init {
        delay = 0L
        hideOnEnd = false
        duration = 200L
        interpolator = null
        mode = AnimationMode.ANIMATE
        waitForLayout = false
        onEnd = null
    }

    // Returns this so calls chain, as in create(v, ALPHA_IN).setMode(INSTANT).start().
    fun setMode(animType: AnimationMode): ViewAnimator {
        mode = animType
        return this
    }

    fun start() {
        // With waitForLayout set, the delay countdown starts only after the view's next layout
        // pass.
        if (waitForLayout) {
            ViewHelper.runOnNextLayout(view) { this.startAfterDelay() }
        } else {
            startAfterDelay()
        }
    }

    private fun startAfterDelay() {
        if (delay <= 0L) {
            runAnimation()
        } else {
            // A positive delay requires a non-null view, because the delayed run is posted on it.
            view!!.postDelayed(
                Runnable { runAnimation() },
                delay
            )
        }
    }

    private fun runAnimation() {
        // Turns the nullable view into a zero- or one-element array for the vararg helpers, so a
        // null view yields a call with no views.
        val safeView = if (view != null) arrayOf<View>(view) else emptyArray<View>()
        // An AnimationType not listed here reaches the empty else branch, so nothing runs and
        // onEnd is never called.
        when (effect) {
            AnimationType.ALPHA_OUT -> ViewHelper.animateHide(
                mode,
                duration,
                hideOnEnd,
                interpolator,
                onEnd,
                *safeView
            )

            AnimationType.FROM_SIDE_VERTICAL -> {
                val v = view
                if (v == null) {
                    onEnd?.invoke()
                } else {
                    // Only INSTANT and ANIMATE act. For any other mode the view is left as is and
                    // onEnd is not called.
                    when (mode) {
                        AnimationMode.INSTANT -> {
                            // INSTANT puts the view at its resting translation and shows it before
                            // calling onEnd, with no animation.
                            v.translationY = 0.0f
                            v.visibility = View.VISIBLE
                            onEnd?.invoke()
                        }
                        AnimationMode.ANIMATE -> {
                            val duration = duration
                            v.visibility = View.VISIBLE
                            // Slides from the current translation back to 0, so a view already at
                            // 0 moves no distance but still runs for the full duration.
                            val animator = PropertyAnimators.floatAnimator(
                                v,
                                AnimatedProperty.TRANSLATION_Y,
                                v.translationY,
                                0.0f
                            ).setDuration(duration)
                            animator.interpolator = interpolator ?: DecelerateInterpolator()
                            // The listener calls onEnd once the slide ends and detaches itself
                            // from this animator.
                            animator.addListener(VerticalSlideEndListener(animator, onEnd))
                            animator.start()
                        }
                        else -> {
                        }
                    }
                }
            }

            // The sign argument picks the direction: 1 for TO_THE_BOTTOM and TO_THE_RIGHT, and -1
            // for TO_THE_TOP and TO_THE_LEFT.
            AnimationType.TO_THE_BOTTOM -> ViewHelper.animateTranslationY(
                view,
                mode,
                duration,
                hideOnEnd,
                1,
                interpolator,
                onEnd
            )

            AnimationType.TO_THE_LEFT -> ViewHelper.animateTranslationX(
                view,
                mode,
                duration,
                hideOnEnd,
                -1,
                interpolator,
                onEnd
            )

            AnimationType.TO_THE_RIGHT -> ViewHelper.animateTranslationX(
                view,
                mode,
                duration,
                hideOnEnd,
                1,
                interpolator,
                onEnd
            )

            AnimationType.TO_THE_TOP -> ViewHelper.animateTranslationY(
                view,
                mode,
                duration,
                hideOnEnd,
                -1,
                interpolator,
                onEnd
            )

            AnimationType.BOUNCE -> {
                val v = view
                if (v == null) {
                    onEnd?.invoke()
                } else {
                    // Scales both axes to 1.8 over half the duration. BounceEndListener receives
                    // the full duration and onEnd.
                    val animator = PropertyAnimators.multipleFloatAnimator(
                        v,
                        PropertyValues(AnimatedProperty.SCALE_X, *floatArrayOf(1.8f)),
                        PropertyValues(AnimatedProperty.SCALE_Y, *floatArrayOf(1.8f))
                    )
                        .setDuration(duration / 2)
                    animator.addListener(
                        BounceEndListener(
                            v,
                            animator,
                            duration,
                            onEnd
                        )
                    )
                    // Unlike the slide-ins, BOUNCE keeps the animator's own interpolator when none
                    // is set.
                    if (interpolator != null) {
                        animator.interpolator = interpolator
                    }
                    animator.start()
                }
            }

            AnimationType.FROM_SIDE_HORIZONTAL -> {
                val v = view
                if (v == null) {
                    onEnd?.invoke()
                } else {
                    when (mode) {
                        AnimationMode.INSTANT -> {
                            v.translationX = 0.0f
                            v.visibility = View.VISIBLE
                            onEnd?.invoke()
                        }
                        AnimationMode.ANIMATE -> {
                            v.visibility = View.VISIBLE
                            val animator: ObjectAnimator = PropertyAnimators.floatAnimator(
                                v,
                                AnimatedProperty.TRANSLATION_X,
                                v.translationX,
                                0.0f
                            ).setDuration(duration)
                            animator.interpolator = if (interpolator == null) DecelerateInterpolator() else interpolator
                            animator.addListener(HorizontalSlideEndListener(animator, onEnd))
                            animator.start()
                        }
                        else -> {
                        }
                    }
                }
            }

            // COLLAPSE types call animateShowMeasured and EXPAND types call animateHideMeasured,
            // passing 0 for the HEIGHT variants and 1 for the WIDTH variants. All of these require
            // a non-null view.
            AnimationType.COLLAPSE_HEIGHT -> ViewHelper.animateShowMeasured(
                view!!,
                0,
                mode,
                duration,
                hideOnEnd,
                interpolator,
                onEnd
            )

            AnimationType.COLLAPSE_WIDTH -> ViewHelper.animateShowMeasured(
                view!!,
                1,
                mode,
                duration,
                hideOnEnd,
                interpolator,
                onEnd
            )

            AnimationType.EXPAND_HEIGHT -> ViewHelper.animateHideMeasured(
                view!!,
                0,
                mode,
                duration,
                false,
                interpolator,
                onEnd
            )

            AnimationType.EXPAND_WIDTH -> ViewHelper.animateHideMeasured(
                view!!,
                1,
                mode,
                duration,
                false,
                interpolator,
                onEnd
            )

            // Differs from EXPAND_WIDTH only in passing true where the other EXPAND cases pass
            // false.
            AnimationType.EXPAND_WIDTH_NO_CONTENT -> ViewHelper.animateHideMeasured(
                view!!,
                1,
                mode,
                duration,
                true,
                interpolator,
                onEnd
            )

            AnimationType.ALPHA_IN -> ViewHelper.animateShow(
                mode,
                duration,
                interpolator,
                onEnd,
                *safeView
            )

            else -> {
            }
        }
    }
}
