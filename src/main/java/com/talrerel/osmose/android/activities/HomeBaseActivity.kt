/*
 * Makes the base shell into the home screen. It adds home and catalog destinations to the drawer,
 * puts a HomeFragment in the content frame once, and inflates help and video toolbar menus
 * according to resource flags. The menu items open fixed catalogs through openCatalog, and the
 * HOME drawer item reloads the home controller. createIntent picks the landscape or portrait home
 * activity from the is_tablet flag.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.analytics.ScreenTracker
import app.analytics.ScreenTracker.ScreenName
import app.startup.ErrorObserver
import app.startup.s
import app.tracking.TrackedScreen
import app.tracking.TrackedScreen.Screen
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller.Destination
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

/**
 * The base class for any Activity implementing the Home Screen.
 */
abstract class HomeBaseActivity : BaseActivity() {
    override fun getNavigationItems(): MutableList<Destination> {
        // super returns a fresh list, so these three come after the base six, in this order.
        val items = super.getNavigationItems()
        items.add(Destination.HOME)
        items.add(Destination.CATALOG_IN_HOME_PRIMARY)
        items.add(Destination.CATALOG_IN_HOME_SECONDARY)
        return items
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Also empties the toolbar title, through BaseActivity's onTitleChanged.
        title = ""
        val backTitle = s(R.string.back)
        // Reads the current title after it was just cleared, so the back title is paired with the
        // empty one.
        toolbarHolder?.let { it.setBackTitle(backTitle, it.currentTitle) }
        // After recreation the fragment manager restores the earlier HomeFragment under this tag,
        // so checking it prevents a second one from being added.
        if (supportFragmentManager.findFragmentByTag("HomeFragmentTag") == null) {
            replaceFragment(HomeFragment(), "HomeFragmentTag")
        }
        if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
            inflateMenu(R.menu.home_help)
        }
        // The video menu needs both the flag and a link that VideoPlayer finds; the help menu
        // needs only its flag to be off.
        if (resources.getBoolean(R.bool.video_link_in_toolbar) && VideoPlayer.findLink(this) != null) {
            inflateMenu(R.menu.home_video)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_open_help -> {
                openCatalog("HOME_SCREEN_CATALOG_ID")
                return true
            }
            R.id.menu_open_video -> {
                openCatalog("HOME_SCREEN_VIDEO_ID")
                return true
            }
            else -> {
                // Anything else falls through to the base class, which reports it as not handled.
                return super.onMenuItemClick(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.track(ScreenName.HOME)
        // Subscribes on every resume, feeding the errors subject to onError.
        ErrorObserver.observe(errors, this::onError, this)
    }

    override fun onStart() {
        // The screen is tracked before super.onStart, so before the overlay is attached and
        // started.
        trackScreen(TrackedScreen.of(Screen.HOME))
        super.onStart()
    }

    override fun refreshHome() {
        (getController(Destination.HOME) as HomeController).reload()
    }

    companion object {
        fun createIntent(parent: Activity): Intent {
            return Intent(
                parent,
                if (parent.resources.getBoolean(R.bool.is_tablet)) HomeActivityLandscape::class.java
                else HomeActivityPortrait::class.java
            )
        }
    }
}
