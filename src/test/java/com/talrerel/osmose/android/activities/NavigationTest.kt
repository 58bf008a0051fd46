/*
 * Robolectric tests of where the home screen's navigation drawer and navigate calls lead. Each
 * test instance builds a HomeActivityPortrait, and started() reads the last activity it launched
 * from its shadow. WebsiteFlagsActivity answers two boolean resources from its own fields through
 * testing.overriding. That lets one test switch the website destination between the in-app web
 * view and an outside view intent, and count the tracking events each choice records.
 */
package com.talrerel.osmose.android.activities

import android.content.Intent
import android.widget.ListView
import app.events.EventTypes.TrackingEvent
import app.events.Tracking
import com.talrerel.osmose.android.interfaces.controllers.Controller.Destination
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.overriding

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * A BaseActivity whose website flags are set by the test.
     */
    class WebsiteFlagsActivity : BaseActivity() {
        /**
         * These fields are read on every getResources call, so changing them between navigate
         * calls changes which branch runs.
         */
        var webviewEnabled = true
        var storeDeclineCount = false

        /**
         * The lambda gives answers only for the two website flags and returns null for every other
         * boolean id.
         */
        override fun getResources() = overriding(super.getResources(), booleans = {
            when (it) {
                R.bool.enable_drawer_website_webview -> webviewEnabled
                R.bool.store_feedback_decline_count_in_drawer_website -> storeDeclineCount
                else -> null
            }
        })
    }

    /**
     * JUnit creates a new test instance per test method, so each test gets a freshly set-up home
     * activity.
     */
    private val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()

    private fun started(): Intent = shadowOf(home).nextStartedActivity

    @Test
    fun drawerItemsOpenTheirScreens() {
        val list = home.findViewById<ListView>(R.id.navigation_list)
        val items = home.getNavigationItems()
        // The list has one row per navigation item, and in that ordering HOME sits at index 6.
        assertEquals(items.size, list.adapter.count)
        assertEquals(Destination.HOME, items[6])

        for ((destination, screen) in listOf(
            Destination.BOOKMARKS to BookmarksActivity::class.java,
            Destination.PROJECTS to ProjectsActivity::class.java,
            Destination.SETTINGS to SettingsActivity::class.java
        )) {
            // Each row is clicked at its destination's index. The screen must be started with
            // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward rather
            // than stacking a new one.
            list.performItemClick(null, items.indexOf(destination), 0)
            val intent = started()
            assertEquals(screen.name, intent.component!!.className)
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        }

        // PRIMARY leads back to the portrait home activity.
        home.navigate(Destination.PRIMARY)
        assertEquals(HomeActivityPortrait::class.java.name, started().component!!.className)
    }

    @Test
    fun feedbackOpensTheFormWithTheLoginFilled() {
        // The current login is set only around the navigate call and cleared in finally, because
        // Model.instance() is shared by every test.
        Model.instance().setText(Strings.CREDENTIALS_CURRENT_MAIL, "ann@example.com")
        try {
            home.navigate(Destination.FEEDBACK)
        } finally {
            Model.instance().setText(Strings.CREDENTIALS_CURRENT_MAIL, null)
        }

        val intent = started()
        assertEquals(WebViewClassicActivity::class.java.name, intent.component!!.className)
        // The stored login is appended to the feedback address as its login parameter. The extras
        // also carry the feedback title and IsForm set to true.
        assertEquals("https://www.example.com/feedback?login=ann@example.com", intent.getStringExtra("WebViewUrl"))
        assertEquals(home.getString(R.string.your_feedback), intent.getStringExtra("WebViewTitle"))
        assertTrue(intent.getBooleanExtra("IsForm", false))
    }

    @Test
    fun websiteOpensInTheAppOrOutsideAsTheFlagsSay() {
        val activity = Robolectric.buildActivity(WebsiteFlagsActivity::class.java).setup().get()
        // Tracking.get() is shared, so decline events are counted before and after rather than
        // expected from zero.
        val declines = { Tracking.get().events.count { it.first == TrackingEvent.STORE_FEEDBACK_DECLINE_COUNT } }
        val declinesBefore = declines()

        // With the webview flag at its default of true, the website opens in
        // WebViewClassicActivity on web_link and records no decline event.
        activity.navigate(Destination.WEBSITE)
        val inApp = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewClassicActivity::class.java.name, inApp.component!!.className)
        assertEquals(activity.getString(R.string.web_link), inApp.getStringExtra("WebViewUrl"))
        assertEquals(declinesBefore, declines())

        // With both flags flipped, an ACTION_VIEW intent carries web_link as its data, and exactly
        // one decline event is added.
        activity.webviewEnabled = false
        activity.storeDeclineCount = true
        activity.navigate(Destination.WEBSITE)
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(activity.getString(R.string.web_link), outside.dataString)
        assertEquals(declinesBefore + 1, declines())
    }
}
