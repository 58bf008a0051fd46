/*
 * Hosts every screen in a shared shell: onCreate inflates activity_base, wires the toolbar's title
 * and menu clicks, and fills a navigation drawer from getNavigationItems. A drawer pick goes to
 * navigate, which either invokes a small one-shot action class or calls an overridable hook.
 * Content fragments are swapped into content_frame by replaceFragment or stacked on it by
 * openCatalog, and a back press reaches the content fragment before the default handling. A
 * private OsmoseScreenFragment is driven by hand through the lifecycle callbacks: it is restored
 * in onCreate, started, resumed, paused and saved, then cleared and unbound in onDestroy.
 */
package com.talrerel.osmose.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.home.CatalogFragment
import app.events.EventTypes.TrackingEvent
import app.events.Tracking
import app.home.OsmoseScreenFragment
import app.screen.args.ScreenArgs
import app.startup.UrlPlaceholders
import app.startup.ViewHelper
import app.startup.s
import app.ui.actions.ActivityActions
import app.tracking.TrackedScreen
import app.util.ValuePair
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import controllers.Controllers
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.Controller.Destination
import com.talrerel.osmose.android.pergosolar.R
import io.reactivex.rxjava3.subjects.PublishSubject
import views.ErrorView

/**
 * The shell of the app's screens: its toolbar, the content frame the screen's fragment goes in,
 * and the errors it shows.
 */
abstract class BaseActivity : AppCompatActivity(), ErrorView {
    /**
     * Assigned only in onCreate and null before it, so every use goes through a safe call;
     * subclasses can read it but not replace it.
     */
    var toolbarHolder: ToolbarHolder? = null
        private set

    /**
     * Errors of the screen's work, shown while the screen is resumed.
     */
    val errors: PublishSubject<Throwable> = PublishSubject.create()

    /**
     * The screen's overlay, which shows the dialogs the app's services ask for.
     */
    private val screen = OsmoseScreenFragment(ScreenArgs())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: every findViewById below, and those in setUpNavigation and
        // overlayContainer, looks up views of activity_base and finds nothing before it is set.
        setContentView(R.layout.activity_base)
        // The bundle is null on a first launch and is passed through as is; onSaveInstanceState
        // writes into the same bundle that arrives here after recreation.
        screen.restoreState(savedInstanceState)
        toolbarHolder = ToolbarHolder(
            findViewById(R.id.toolbar),
            findViewById(R.id.toolbar_back_title),
            findViewById(R.id.toolbar_title)
        ).also {
            // Shows the title the activity has now; later changes reach the toolbar through
            // onTitleChanged.
            it.setTitle(title)
            // Menu taps are routed to onMenuItemClick, which handles nothing here, so subclasses
            // that inflate menus must override it.
            it.toolbar.setOnMenuItemClickListener { item -> onMenuItemClick(item) }
        }
        // Runs after toolbarHolder is assigned, because the drawer's opener is attached to that
        // holder's toolbar.
        setUpNavigation()
    }

    override fun onStart() {
        super.onStart()
        // Re-attached on every start, so the overlay has the activity again after a stop and
        // restart, before its own onStart runs.
        screen.attachActivity(this)
        screen.onStart()
    }

    override fun onResume() {
        super.onResume()
        screen.onResume()
    }

    override fun onPause() {
        // The overlay pauses before the activity does, the reverse of onResume, where it resumes
        // after super.
        screen.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        screen.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The overlay is cleared and unbound before super.onDestroy runs, the reverse of onCreate,
        // where super runs first.
        screen.clearOverlayState()
        screen.unbind()
        super.onDestroy()
    }

    /**
     * Looks the view up on each call, so it only resolves after onCreate has set the layout.
     */
    fun overlayContainer(): ViewGroup = findViewById(R.id.overlay_container)

    /**
     * The drawer lists getNavigationItems; the toolbar's navigation button opens it.
     */
    private fun setUpNavigation() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val items = getNavigationItems()
        findViewById<ListView>(R.id.navigation_list).apply {
            // The labels are built in the same order as items, so a tapped position maps back to
            // its destination; with the default list, position 2 is SETTINGS, labelled
            // drawer_settings.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { s(navigationTitle(it)) })
            setOnItemClickListener { _, _, position, _ ->
                drawer.closeDrawer(Gravity.START)
                navigate(items[position])
            }
        }
        toolbarHolder?.toolbar?.setNavigationOnClickListener { drawer.openDrawer(Gravity.START) }
    }

    /**
     * This when is used as an expression with no else branch, so it must cover every Destination
     * value; a new value will not compile until it has a label here.
     */
    private fun navigationTitle(destination: Destination): Int = when (destination) {
        Destination.BOOKMARKS -> R.string.drawer_bookmarks
        Destination.PROJECTS -> R.string.drawer_projects
        Destination.SETTINGS -> R.string.drawer_settings
        Destination.FEEDBACK -> R.string.your_feedback
        Destination.WEBSITE -> R.string.website_in_menu
        Destination.PRIMARY -> R.string.drawer_primary
        Destination.HOME -> R.string.drawer_home
        Destination.CATALOG_IN_HOME_PRIMARY -> R.string.drawer_catalog_primary
        Destination.CATALOG_IN_HOME_SECONDARY -> R.string.drawer_catalog_secondary
    }

    /**
     * Runs the action of a drawer item.
     */
    fun navigate(destination: Destination) {
        // Most branches build an action and invoke it at once. HOME calls refreshHome, which does
        // nothing unless a subclass overrides it. Both catalog destinations pass their enum name
        // as the catalog id, so CATALOG_IN_HOME_PRIMARY opens catalog "CATALOG_IN_HOME_PRIMARY".
        when (destination) {
            Destination.BOOKMARKS -> OpenBookmarksAction(this)()
            Destination.PROJECTS -> OpenProjectsAction(this)()
            Destination.SETTINGS -> OpenSettingsAction(this)()
            Destination.FEEDBACK -> OpenFeedbackAction(this)()
            Destination.WEBSITE -> OpenWebsiteAction(this)()
            Destination.PRIMARY -> InvokePrimaryAction(this)()
            Destination.HOME -> refreshHome()
            Destination.CATALOG_IN_HOME_PRIMARY, Destination.CATALOG_IN_HOME_SECONDARY -> openCatalog(destination.name)
        }
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // Keeps the toolbar in step with every title assignment, including subclasses' title = "".
        toolbarHolder?.setTitle(title)
    }

    /**
     * A new list on each call, so an override can append to the result of super without changing
     * what other screens get.
     */
    open fun getNavigationItems(): MutableList<Destination> = mutableListOf(
        Destination.BOOKMARKS,
        Destination.PROJECTS,
        Destination.SETTINGS,
        Destination.FEEDBACK,
        Destination.WEBSITE,
        Destination.PRIMARY
    )

    fun replaceFragment(fragment: Fragment, tag: String) {
        // commitNow applies the replace before returning, and the fragment is not put on the back
        // stack, so back does not undo it.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commitNow()
    }

    fun inflateMenu(@MenuRes menuRes: Int) {
        // Each call adds to the toolbar's existing menu without clearing it, so several menus can
        // be combined.
        toolbarHolder?.toolbar?.inflateMenu(menuRes)
    }

    /**
     * Returning false reports the item as not handled.
     */
    open fun onMenuItemClick(item: MenuItem): Boolean = false

    fun trackScreen(screen: TrackedScreen) {
        Tracking.get().trackScreen(screen)
    }

    /**
     * The fragment shown for the destination, or null when none is.
     */
    fun getController(destination: Destination): Controller? =
        supportFragmentManager.fragments.firstOrNull { it is Controller && it.destination == destination } as Controller?

    open fun refreshHome() {
    }

    /**
     * The controller of the type this screen answers for, else null.
     */
    open fun controller(type: Controllers.Type): Any? = null

    /**
     * Gives 0 before onCreate, and also before the toolbar has been laid out, since a view's
     * height stays 0 until layout.
     */
    fun toolbarHeight(): Int = toolbarHolder?.toolbar?.height ?: 0

    /**
     * The content fragment hears back first; unless it handled it, the default back runs.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only a BaseFragment in content_frame is asked; any other fragment, or none, gives null
        // and the default back runs.
        val content = supportFragmentManager.findFragmentById(R.id.content_frame) as? BaseFragment<*>
        if (content?.onBackPressed() != true) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    /**
     * Shows the catalog over the screen's content, on the back stack.
     */
    fun openCatalog(catalogId: String) {
        // add, unlike replace, keeps the current content underneath, and the back-stack entry lets
        // back remove the catalog again; commit here is asynchronous, unlike the commitNow in
        // replaceFragment.
        supportFragmentManager.beginTransaction()
            .add(R.id.content_frame, CatalogFragment.newInstance(catalogId))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Whether the screen is resumed.
     */
    fun isActive() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun onError(throwable: Throwable) {
        // A throwable without a message still shows something, because toString gives at least its
        // class name.
        showError(throwable.message ?: throwable.toString())
    }

    override fun showError(message: String) {
        // The long error snackbar is anchored to content_frame, so it shows over the screen's
        // content.
        ViewHelper.showSnackbar(this, R.id.content_frame, message, Snackbar.LENGTH_LONG, isError = true)
    }

    private object PairComparator : (ValuePair<Number, Number>, ValuePair<Number, Number>) -> Int {
        override fun invoke(first: ValuePair<Number, Number>, second: ValuePair<Number, Number>): Int {
            return first.first.toInt().compareTo(second.first.toInt())
        }
    }

    /**
     * Each action holds the activity and does its work when invoked. The bookmarks, projects and
     * settings actions add REORDER_TO_FRONT, so a running instance of that activity is brought
     * forward instead of a new one being stacked.
     */
    private class OpenBookmarksAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            activity.startActivity(
                Intent(activity, BookmarksActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }

    private class OpenProjectsAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            activity.startActivity(
                Intent(activity, ProjectsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }

    private class OpenFeedbackAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            WebViewClassicActivity.start(
                activity,
                url = UrlPlaceholders.fillPlaceholders(activity.s(R.string.drawer_your_feedback_url)),
                title = activity.s(R.string.your_feedback),
                isForm = true
            )
        }
    }

    private class OpenWebsiteAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            with(activity) {
                // The tracking event is sent only when this flag is on, and before the link opens
                // by either route.
                if (resources.getBoolean(R.bool.store_feedback_decline_count_in_drawer_website)) {
                    Tracking.get().track(TrackingEvent.STORE_FEEDBACK_DECLINE_COUNT, null)
                }
                // This flag chooses between the in-app web screen and handing the link to an
                // outside app.
                if (resources.getBoolean(R.bool.enable_drawer_website_webview)) {
                    WebViewClassicActivity.start(
                        activity,
                        url = s(R.string.web_link),
                        title = s(R.string.website_in_menu)
                    )
                } else {
                    ActivityActions.openExternal(this, s(R.string.web_link))
                }
            }
        }
    }

    private class InvokePrimaryAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            ActivityActions.openPrimary(activity)
        }
    }

    private class OpenSettingsAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            activity.startActivity(
                Intent(activity, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }
}
