package app.startup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.Property
import android.view.View

/**
 * The view properties the animators of PropertyAnimators move.
 */
enum class AnimatedProperty(val property: Property<View, Float>) {
    ALPHA(View.ALPHA),
    SCALE_X(View.SCALE_X),
    SCALE_Y(View.SCALE_Y),
    TRANSLATION_X(View.TRANSLATION_X),
    TRANSLATION_Y(View.TRANSLATION_Y)
}

/**
 * The values one property goes through in a multipleFloatAnimator.
 */
class PropertyValues(val property: AnimatedProperty, vararg val values: Float)

/**
 * The animators created for one view. They are kept in the view's tag TAG_KEY until they end, so
 * that ViewHelper.clearPendingAnimation can cancel every one still pending.
 */
class PropertyAnimators {
    private val animators = ArrayList<Animator>()

    fun cancel() {
        // A copy, since each cancel ends its animator and removes it from the list.
        for (animator in ArrayList(animators)) {
            animator.cancel()
        }
        animators.clear()
    }

    companion object {
        const val TAG_KEY = -1323758828

        fun floatAnimator(view: View, property: AnimatedProperty, vararg values: Float): ObjectAnimator =
            register(view, ObjectAnimator.ofFloat(view, property.property, *values))

        fun multipleFloatAnimator(view: View, vararg values: PropertyValues): ObjectAnimator =
            register(
                view,
                ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    *values.map { PropertyValuesHolder.ofFloat(it.property.property, *it.values) }.toTypedArray()
                )
            )

        private fun register(view: View, animator: ObjectAnimator): ObjectAnimator {
            val owner = view.getTag(TAG_KEY) as PropertyAnimators?
                ?: PropertyAnimators().also { view.setTag(TAG_KEY, it) }
            owner.animators.add(animator)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator.removeListener(this)
                    owner.animators.remove(animator)
                }
            })
            return animator
        }
    }
}
