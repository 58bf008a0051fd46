/*
 * Robolectric tests check ViewAnimator and ViewHelper.setTextAnimated on views outside any
 * activity. runAnimations advances the main looper by 500 ms, and the tests assume every animation
 * ends within that time. They check the final visibility and alpha and how often the end callbacks
 * run.
 */
package app.startup

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewAnimatorTest {
    private val view = View(RuntimeEnvironment.getApplication())

    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun alphaOutHidesTheViewAndAlphaInShowsIt() {
        var ended = 0
        // With hideOnEnd set, the fade-out must leave the view INVISIBLE at alpha 0 and call onEnd
        // exactly once.
        val fadeOut = ViewAnimator.FACTORY.create(view, AnimationType.ALPHA_OUT)
        fadeOut.hideOnEnd = true
        fadeOut.onEnd = { ended++ }
        fadeOut.start()
        runAnimations()

        assertEquals(View.INVISIBLE, view.visibility)
        assertEquals(0f, view.alpha, 0f)
        assertEquals(1, ended)

        // The fade-in undoes the fade-out, making the view VISIBLE again at full alpha.
        ViewAnimator.FACTORY.create(view, AnimationType.ALPHA_IN).start()
        runAnimations()

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1f, view.alpha, 0f)
    }

    @Test
    fun instantModeAppliesAtOnce() {
        // INSTANT mode applies the end state inside start, without running the looper; here the
        // view ends up GONE, with hideOnEnd left unset.
        ViewAnimator.FACTORY.create(view, AnimationType.ALPHA_OUT).setMode(AnimationMode.INSTANT).start()

        assertEquals(View.GONE, view.visibility)
        assertEquals(0f, view.alpha, 0f)
    }

    @Test
    fun aTextChangeWithoutCrossFadeRunsItsFinalizeAction() {
        val text = TextView(RuntimeEnvironment.getApplication())
        // The text view is placed in a parent with fixed 200 by 50 layout params before the
        // animated change.
        FrameLayout(RuntimeEnvironment.getApplication()).addView(text, FrameLayout.LayoutParams(200, 50))
        var finished = 0

        // Cross-fade is off, and the new text and a single run of the finalize action are expected
        // after the animation time.
        ViewHelper.setTextAnimated(text, "Pergola", 200, false) { finished++ }
        runAnimations()

        assertEquals("Pergola", text.text.toString())
        assertEquals(1, finished)
    }
}
