package app.startup

/**
 * How a ViewAnimator or ViewHelper animation is applied: INSTANT jumps to the end state at once,
 * ANIMATE runs the animation.
 */
enum class AnimationMode {
    INSTANT,
    ANIMATE
}
