/*
 * Robolectric tests for the screen fragment that ServiceHub hands out and the dialogs it shows by
 * DialogType. screen() looks up the hub's subscriber on every call, so a test sees whichever
 * activity holds it at that moment. shown() asks the screen for a dialog, idles the main looper,
 * then looks up the DialogFragment by tagFor(type); it gives null when that type shows in the
 * overlay instead. Buttons are clicked on the underlying AlertDialog, and the looper is idled
 * after each click.
 */
package app.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.callback.DismissCallback
import app.dialog.MessageDialog
import app.dialog.ProgressDialog
import app.dialog.ProjectCreationDialog
import app.events.EventTypes.TrackingEvent
import app.events.Tracking
import app.services.ServiceHub
import app.startup.FieldKey
import app.state.AppState
import app.types.DialogTypes.DialogType
import com.talrerel.osmose.android.activities.HomeActivityPortrait
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.Preferences
import storage.Database

@RunWith(RobolectricTestRunner::class)
class OverlayScreenTest {
    private val controller = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup()
    private val home get() = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * instance!! throws when there is no hub, and the cast fails if the subscriber is of another
     * type.
     */
    private fun screen() = ServiceHub.subscriberOf(ServiceHub.instance!!) as OsmoseScreenFragment

    private fun shown(type: DialogType, callback: DismissCallback? = null): DialogFragment? {
        screen().showDialog(type, callback)
        idle()
        return home.supportFragmentManager.findFragmentByTag(tagFor(type)) as DialogFragment?
    }

    private fun DialogFragment.click(which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun eachScreenTakesTheHubWhileStarted() {
        // Starting SettingsActivity and stopping home moves the hub's activity to settings;
        // restarting home takes it back.
        assertSame(home, screen().activity)
        assertSame(home.overlayContainer(), screen().overlayState.content.container)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        controller.pause().stop()
        assertSame(settings.get(), screen().activity)
        settings.pause().stop()
        controller.restart().start().resume()
        assertSame(home, screen().activity)
    }

    @Test
    fun theArHelpShowsInTheOverlayAndAgainAfterRecreation() {
        // The AR help type adds no dialog fragment; instead it shows as a single view in the
        // overlay container.
        assertNull(shown(DialogType.LOADING_WITH_AR_HELP))
        idle()
        assertEquals(1, home.overlayContainer().childCount)

        // After recreation the overlay again has one child, and no DialogFragment is restored.
        controller.recreate()
        idle()
        assertEquals(1, home.overlayContainer().childCount)
        assertTrue(home.supportFragmentManager.fragments.none { it is DialogFragment })
    }

    @Test
    fun dialogsShowByType() {
        var dismissed = 0
        val price = shown(DialogType.PRICE_DETAILS, object : DismissCallback {
            override fun onDismissed() {
                dismissed++
            }
        }) as MessageDialog
        assertTrue(price.isCancelable)
        assertEquals("Price", price.requireArguments().getString("TitleKey"))
        assertEquals(home.getString(R.string.sentence_price_info), price.requireArguments().getString("MessageKey"))
        assertEquals(home.getString(android.R.string.ok), (price.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).text)
        // Clicking OK calls the dismiss callback once.
        price.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, dismissed)

        assertFalse((shown(DialogType.LOADING) as ProgressDialog).isCancelable)

        // With AR core flagged available and the loading dialog dismissed, the AR help type shows
        // a ProgressDialog under the LOADING tag.
        Preferences.putBoolean(home, "IS_AR_CORE_AVAILABLE", true)
        home.supportFragmentManager.findFragmentByTag(tagFor(DialogType.LOADING))!!.let { (it as DialogFragment).dismissNow() }
        screen().showDialog(DialogType.LOADING_WITH_AR_HELP, null)
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag(tagFor(DialogType.LOADING)) is ProgressDialog)

        // After the overlay state is cleared, showing by type creates no price dialog.
        screen().clearOverlayState()
        ShowDialogForType(screen(), DialogType.PRICE_DETAILS, null)()
        assertNull(home.supportFragmentManager.findFragmentByTag(tagFor(DialogType.PRICE_DETAILS)))
    }

    @Test
    fun dialogButtonsDoTheirWork() {
        val session = AppState.get().data().session
        session.project = Project("Terrace")
        // Confirming saves the session project, so the database holds Terrace.
        shown(DialogType.PROJECT_NEEDS_SAVING)!!.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Terrace"), Database.instance.projects().all().map { it.name() })

        session.project = Project("Unsaved")
        // Confirming opens the creation dialog; after the rename to Garden the database lists
        // Garden, then Terrace.
        shown(DialogType.PROJECT_NEEDS_CREATION)!!.click(DialogInterface.BUTTON_POSITIVE)
        val creation = home.supportFragmentManager.findFragmentByTag("ProjectCreationDialog") as ProjectCreationDialog
        creation.inputs.getValue(FieldKey.NAME).setText("Garden")
        creation.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Garden", "Terrace"), Database.instance.projects().all().map { it.name() })

        // The positive button opens the web link with ACTION_VIEW. The negative button tracks a
        // decline event with no value.
        shown(DialogType.STORE_FEEDBACK)!!.click(DialogInterface.BUTTON_POSITIVE)
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(home.getString(R.string.web_link), view.dataString)
        shown(DialogType.STORE_FEEDBACK)!!.click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(TrackingEvent.STORE_FEEDBACK_DECLINE_COUNT to null, Tracking.get().events.last())

        val rating = shown(DialogType.RATING)!!
        val alert = rating.dialog as AlertDialog
        // The rating dialog hides its negative button.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // Finds the first RatingBar in the view tree, searching depth first.
        fun View.ratingBar(): RatingBar? = this as? RatingBar
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).ratingBar() } }
        alert.window!!.decorView.ratingBar()!!.rating = 4f
        rating.click(DialogInterface.BUTTON_POSITIVE)
        // The chosen rating, 4, is tracked with the RATING event.
        assertEquals(TrackingEvent.RATING to 4, Tracking.get().events.last())
    }
}
