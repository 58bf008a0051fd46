/*
 * Robolectric tests check ViewHelper.showSnackbar: the message, the action label and its click
 * handler, the default action label, and the exception thrown when the anchor view cannot be
 * found. Each test reads the snackbar's views from the activity after draining the main looper.
 */
package app.startup

import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.pergosolar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewHelperSnackbarTest {
    /**
     * Each test gets a new activity; the theme is applied after setup, before showSnackbar creates
     * any views.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { it.setTheme(R.style.AppTheme) }

    @Test
    fun showsTheTextAndRunsTheAction() {
        var clicked = false
        // The snackbar is anchored to the activity's content view, with "Undo" as the action label
        // and a lambda that records the click.
        ViewHelper.showSnackbar(activity, android.R.id.content, "Saved", Snackbar.LENGTH_LONG, "Undo", { clicked = true })
        // Snackbar display is posted, so the looper must run before its views can be found.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Saved", activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
        val action = activity.findViewById<Button>(R.id.snackbar_action)
        assertEquals("Undo", action.text.toString())
        action.performClick()
        assertEquals(true, clicked)
    }

    @Test
    fun theActionDefaultsToOk() {
        ViewHelper.showSnackbar(activity, android.R.id.content, "Saved", Snackbar.LENGTH_SHORT)
        shadowOf(Looper.getMainLooper()).idle()

        // Without an action argument, the label comes from the ok string resource.
        assertEquals(activity.getString(R.string.ok), activity.findViewById<Button>(R.id.snackbar_action).text.toString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun aMissingAnchorThrows() {
        // The content is replaced by an empty FrameLayout, so the id 12345 cannot be found and
        // showSnackbar must throw.
        activity.setContentView(FrameLayout(activity))
        ViewHelper.showSnackbar(activity, 12345, "Saved", Snackbar.LENGTH_SHORT)
    }
}
