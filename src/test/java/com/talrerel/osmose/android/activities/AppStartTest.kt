/*
 * Robolectric tests of the app's opening and of the portrait home screen. openedFromLauncher runs
 * the launcher activity and drains the main looper. It then checks the stored AR flag and returns
 * the class name of the activity the launcher started. The two opening tests compare that name
 * with the portrait home, or, under the sw600dp qualifier, the landscape home. The other tests
 * build HomeActivityPortrait directly and drive its panels, back handling, refresh, help menu and
 * error stream. They advance the looper clock with idle so that animations and posted snackbars
 * settle before each assertion.
 */
package com.talrerel.osmose.android.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.home.CatalogFragment
import app.startup.AppOpeningErrorReporter
import app.tracking.TrackedScreen
import app.events.Tracking
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.AppOpeningManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * idleFor runs every main-looper task due within the given span. With the default 0 only tasks
     * already due run, while 500 lets the panel animations finish.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openedFromLauncher(): String {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        val prefs = launcher.getSharedPreferences("preferences", 0)
        // The flag must be both present and false. Because getBoolean's default is true, a missing
        // key fails the first check and could never pass the second one.
        assertTrue(prefs.contains("IS_AR_CORE_AVAILABLE"))
        assertFalse(prefs.getBoolean("IS_AR_CORE_AVAILABLE", true))
        // Once it has started the next activity, the launcher must have finished itself.
        assertTrue(launcher.isFinishing)
        // nextStartedActivity pops the newest start intent recorded by the shadow, and the opening
        // is expected to have recorded one.
        return shadowOf(launcher).nextStartedActivity.component!!.className
    }

    @Test
    fun theOpeningStoresTheArFlagAndOpensPortraitHome() {
        assertEquals(HomeActivityPortrait::class.java.name, openedFromLauncher())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun onTabletsTheOpeningOpensLandscapeHome() {
        assertEquals(HomeActivityLandscape::class.java.name, openedFromLauncher())
    }

    @Test
    fun anOpeningErrorIsShown() {
        // A bare AppCompatActivity with no layout of its own is enough as a host. AppTheme is
        // applied so the Material snackbar the reporter shows has a theme to inflate with.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)

        // The reporter is invoked as a function with the failure. idle lets any posted display
        // run, and the message is then read back from the snackbar's text view.
        AppOpeningErrorReporter(AppOpeningManager(activity))(IllegalStateException("No catalog"))
        idle()

        assertEquals("No catalog", activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }

    @Test
    fun homeIsAddedOnceAndTrackedAcrossRecreation() {
        // recreate destroys and rebuilds the activity with its saved state. The restored fragment
        // manager already holds a HomeFragment, so a count of 1 shows that no second one is added.
        val controller = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup()
        controller.recreate()
        val home = controller.get()

        assertEquals(1, home.supportFragmentManager.fragments.count { it is HomeFragment })
        assertEquals(TrackedScreen.of(TrackedScreen.Screen.HOME), Tracking.get().screens.last())
        // After recreation the toolbar title is empty and the back label still comes from
        // R.string.back.
        assertEquals("", home.toolbarHolder!!.currentTitle)
        assertEquals(home.getString(R.string.back), home.findViewById<TextView>(R.id.toolbar_back_title).text.toString())
    }

    @Test
    fun thePrimaryButtonOpensItsPanelAndBackClosesIt() {
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()
        val panel = home.findViewById<View>(R.id.fragment_home_primary_container)
        val dim = home.findViewById<View>(R.id.fragment_home_dim)
        // The primary panel starts hidden.
        assertEquals(View.GONE, panel.visibility)

        home.findViewById<View>(R.id.fragment_home_primary_button).performClick()
        // 500 ms lets the open animation end with the panel at translationY 0 and the dim shown,
        // while the secondary panel stays hidden.
        idle(500)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(0f, panel.translationY, 0f)
        assertEquals(View.VISIBLE, dim.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.fragment_home_secondary_container).visibility)

        // While a panel is open, the first back closes it instead of leaving the screen.
        home.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.GONE, dim.visibility)
        assertFalse(home.isFinishing)

        // With no panel shown, back leaves the screen.
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun refreshHomeBuildsTheHomeScreenAgain() {
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()
        val before = home.findViewById<View>(R.id.fragment_home_primary_container)
        home.findViewById<View>(R.id.fragment_home_primary_button).performClick()
        idle(500)

        // refreshHome rebuilds the home view tree. The panel found afterwards is a different View
        // instance, and it is hidden again although the old one was open.
        home.refreshHome()

        val after = home.findViewById<View>(R.id.fragment_home_primary_container)
        assertTrue(before !== after)
        assertEquals(View.GONE, after.visibility)
    }

    @Test
    fun theHelpMenuOpensTheHelpCatalog() {
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()
        val menu = home.toolbarHolder!!.toolbar.menu

        // onMenuItemClick returns true for the help item. After the looper runs, content_frame
        // holds a CatalogFragment.
        assertTrue(home.onMenuItemClick(menu.findItem(R.id.menu_open_help)))
        idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.content_frame) is CatalogFragment)
        // No video link is configured, so there is no video entry.
        assertEquals(null, menu.findItem(R.id.menu_open_video))
    }

    @Test
    fun errorsAreShownWhileResumed() {
        val controller = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup()
        val home = controller.get()

        // errors is fed directly. While the activity is resumed, each error's message shows in a
        // snackbar.
        home.errors.onNext(IllegalStateException("Offline"))
        idle()
        assertEquals("Offline", home.findViewById<TextView>(R.id.snackbar_text).text.toString())

        // After pause, a new error shows no snackbar, so the text view still holds the first
        // message.
        controller.pause()
        home.errors.onNext(IllegalStateException("Later"))
        idle()
        assertEquals("Offline", home.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }
}
