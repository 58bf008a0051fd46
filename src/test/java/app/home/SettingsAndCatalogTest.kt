/*
 * Robolectric tests drive the settings screen, the catalog opened from the home help menu, the
 * home slides and the furniture description-tab presenter. They check what each writes to
 * preferences, which confirmation dialogs appear and what ends up in the snackbar. Input JSON is
 * written under the application's files directory with stored before the activity that reads it is
 * built. After each click, idle drains the main looper so that posted work and fragment
 * transactions settle before the assertions run. The settings activity is built lazily and shared
 * by every accessor in one test instance, while home activities are built fresh where needed and
 * polled with waitFor because their loads finish later.
 */
package app.home

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterPrefs
import com.bumptech.glide.Glide
import com.google.android.material.slider.Slider
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.HomeActivityPortrait
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.interfaces.controllers.Controller.Destination
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs.ServerTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.overriding
import testing.waitFor
import prefs.Preferences
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsAndCatalogTest {
    /**
     * Settings on a screen that hides the offline mode.
     */
    class OfflineHiddenActivity : BaseActivity() {
        /**
         * Puts a SettingsFragment into this activity under the tag "SETTINGS", so the fragment's
         * layout is built with the overridden resources below.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            replaceFragment(SettingsFragment(), "SETTINGS")
        }

        /**
         * The booleans lambda answers true for the two offline-mode flags and null for every other
         * id, so only those two lookups differ from the real resources.
         */
        override fun getResources() = overriding(super.getResources(), booleans = {
            if (it == R.bool.hide_offline_mode || it == R.bool.hide_offline_mode_in_settings) true else null
        })
    }

    /**
     * Base for the files and cache directories that the tests write into and inspect.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks already due on the main looper, which includes fragment transactions, dialog
     * attachment and snackbar display posted by the code under test.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Creates missing parent directories first, so nested paths such as catalogs/A.json work on a
     * fresh files directory, and returns the File so a test can rewrite it later.
     */
    private fun stored(path: String, text: String) = File(app.filesDir, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Gives null while no snackbar text view exists in the activity, which the tests use with
     * waitFor as the signal that nothing has been shown yet.
     */
    private fun BaseActivity.snackbar() = findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    /**
     * Because of lazy, the SettingsActivity is created and taken through setup only when a test
     * first touches settings or fragment, so the presenter-only tests never build it.
     */
    private val settingsController = lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup() }
    private val settings get() = settingsController.value.get()
    /**
     * Looked up again on every access instead of being cached, so it always reflects whatever
     * fragment currently sits in content_frame, and the cast throws if that is not a
     * SettingsFragment.
     */
    private val fragment get() = settings.supportFragmentManager.findFragmentById(R.id.content_frame) as SettingsFragment

    /**
     * Idles after the click so that dialogs shown through fragment transactions are attached
     * before the caller looks them up by tag.
     */
    private fun click(id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun imageSlidersStoreTheirValues() {
        // Setting the slider value is expected to store it straight away: 0.8 is read back through
        // ContrastValueReader without any save step.
        fragment.requireView().findViewById<Slider>(R.id.fragment_settings_contrast).value = 0.8f
        assertEquals(0.8, ContrastValueReader()(settings), 1e-6)

        // Restore resets the stored contrast and saturation to 1 and also moves the visible
        // luminosity slider to 1, so both the preferences and the views are updated.
        click(R.id.fragment_settings_restore_image)
        assertEquals(1f, Preferences.getFloat(settings, "CONTRAST_VALUE"))
        assertEquals(1f, Preferences.getFloat(settings, "SATURATION_VALUE"))
        assertEquals(1f, fragment.requireView().findViewById<Slider>(R.id.fragment_settings_luminosity).value)
    }

    @Test
    fun filterSlidersStoreTheirValuesInTheDialog() {
        // While the activity is paused, the filters button must not show the "ContentDialog"
        // fragment. The same click only shows it after resume.
        settingsController.value.pause()
        click(R.id.fragment_settings_filters)
        assertNull(settings.supportFragmentManager.findFragmentByTag("ContentDialog"))
        settingsController.value.resume()
        click(R.id.fragment_settings_filters)
        val dialog = (settings.supportFragmentManager.findFragmentByTag("ContentDialog") as DialogFragment).dialog!!
        // Both dialog sliders write through as they change: 2.5 is read back from the
        // ROTATION_FILTER_DCUTOFF key, and 30 through TranslationFilterCutoffReader.
        dialog.findViewById<Slider>(R.id.dialog_settings_rotation).value = 2.5f
        dialog.findViewById<Slider>(R.id.dialog_settings_translation).value = 30f
        assertEquals(2.5, FilterPrefs.getDouble(settings, "ROTATION_FILTER_DCUTOFF"), 1e-6)
        assertEquals(30.0, TranslationFilterCutoffReader()(settings), 1e-6)

        // Restore sets FILTER_ORDER to 6 and the six cutoff and beta values to the listed
        // defaults, compared in key order, for example 50.0 for ROTATION_FILTER_MINCUTOFF.
        click(R.id.fragment_settings_restore_filters)
        assertEquals(6, Preferences.preferences.getInt("FILTER_ORDER", 0))
        assertEquals(
            listOf(50.0, 0.01, 1.5, 50.0, 0.005, 7.0),
            listOf("ROTATION_FILTER_MINCUTOFF", "ROTATION_FILTER_BETA", "ROTATION_FILTER_DCUTOFF", "TRANSLATION_FILTER_MINCUTOFF",
                "TRANSLATION_FILTER_BETA", "TRANSLATION_FILTER_DCUTOFF").map { FilterPrefs.getDouble(settings, it) }
        )
    }

    @Test
    fun catalogAndAccountActionsAskFirst() {
        // Each button must show its own confirmation dialog under the tag that
        // DialogTag.tag(fragment) computes, otherwise the cast fails. dismissNow removes that
        // dialog at once, so the next button starts with none open.
        for ((button, tag) in listOf(
            R.id.fragment_settings_update_catalog to SettingsFragment.DialogTag.UPDATE,
            R.id.fragment_settings_download_all to SettingsFragment.DialogTag.DOWNLOAD_ALL,
            R.id.fragment_settings_catalog_change to SettingsFragment.DialogTag.LOGOUT
        )) {
            click(button)
            (settings.supportFragmentManager.findFragmentByTag(tag.tag(fragment)) as DialogFragment).dismissNow()
        }

        // A mail is stored first so that confirming the log-out dialog can be seen clearing it to
        // an empty string.
        Model.instance().setText(Strings.CREDENTIALS_CURRENT_MAIL, "ann@example.com")
        click(R.id.fragment_settings_log_out)
        val logout = settings.supportFragmentManager.findFragmentByTag(SettingsFragment.DialogTag.LOGOUT.tag(fragment)) as DialogFragment
        (logout.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("", Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL))

        // Built only after the other checks; with both hiding flags forced on, the download-all
        // button must be GONE.
        val hidden = Robolectric.buildActivity(OfflineHiddenActivity::class.java).setup().get()
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.fragment_settings_download_all).visibility)
    }

    @Test
    fun downloadAllCachesEachFurnituresPhoto() {
        // Glide outlives each test's application, and with it the cache folder it took first.
        Glide.tearDown()
        // Three photo paths are prepared, but only the first two files are written, each holding
        // one byte taken from the first character of its name.
        val photos = (1..3).map { File(app.filesDir, "photos/$it.png") }
        photos.take(2).forEach { it.parentFile!!.mkdirs(); it.writeBytes(byteArrayOf(it.name[0].code.toByte())) }
        // Catalog A holds one furniture with a photo and one without, and catalog B holds one with
        // a photo, so two photos in total are referenced.
        stored("catalogs/A.json", """{"furniture":[{"name":"Pergola","photo":"${photos[0].toURI()}"},{"name":"Awning"}]}""")
        stored("catalogs/B.json", """{"furniture":[{"name":"Abri","photo":"${photos[1].toURI()}"}]}""")
        // Counts the entries ending in ".0" in Glide's disk cache folder, and gives 0 while the
        // folder does not exist yet.
        val cached = { File(app.cacheDir, "image_manager_disk_cache").listFiles { file -> file.name.endsWith(".0") }?.size ?: 0 }
        val confirm = {
            click(R.id.fragment_settings_download_all)
            val dialog = settings.supportFragmentManager.findFragmentByTag(SettingsFragment.DialogTag.DOWNLOAD_ALL.tag(fragment)) as DialogFragment
            (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The first confirmed download is expected to cache exactly two entries: one for each
        // furniture with a photo, and none for the furniture without one.
        confirm()
        waitFor { cached() == 2 }

        // Catalog C points at the third photo, which was never written, and the test then waits
        // for the second download to show a snackbar.
        stored("catalogs/C.json", """{"furniture":[{"name":"Store","photo":"${photos[2].toURI()}"}]}""")
        confirm()
        waitFor { settings.snackbar() != null }
    }

    /**
     * Writes the catalog under HOME_SCREEN_CATALOG_ID.json, opens it through the help menu and
     * idles so the fragment transaction commits. It then waits until the furniture list has an
     * adapter, because the catalog loads asynchronously.
     */
    private fun helpCatalog(json: String): Pair<HomeActivityPortrait, CatalogFragment> {
        stored("catalogs/HOME_SCREEN_CATALOG_ID.json", json)
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()
        home.toolbarHolder!!.toolbar.menu.performIdentifierAction(R.id.menu_open_help, 0)
        idle()
        val catalog = home.supportFragmentManager.findFragmentById(R.id.content_frame) as CatalogFragment
        waitFor { catalog.requireView().findViewById<ListView>(R.id.fragment_catalog_furniture).adapter != null }
        return home to catalog
    }

    @Test
    fun theHelpMenuShowsTheCatalog() {
        val (home, catalog) = helpCatalog(
            """{"tabs":["DETAILS","ALBUM","DESCRIPTION","PHOTO"],"furniture":[{"name":"Pergola","reference":"P-1","photo":"https://www.example.com/p.png","album":true,"details":2,"description":"Shade"},{"name":"Awning"}]}"""
        )
        val furniture = catalog.requireView().findViewById<ListView>(R.id.fragment_catalog_furniture)
        // The list holds the furniture names in the same order as in the JSON.
        assertEquals(listOf("Pergola", "Awning"), (0 until furniture.adapter.count).map { furniture.adapter.getItem(it) })

        // Tapping Pergola fills the tab list with seven entries: DIVIDER, ALBUM, DIVIDER, DETAILS,
        // DETAILS_MORE, FULL_DESC and DIVIDER, the same order the presenter test below expects,
        // which puts ALBUM at index 1.
        furniture.performItemClick(null, 0, 0)
        idle()
        val tabs = catalog.requireView().findViewById<ListView>(R.id.fragment_catalog_tabs).adapter
        assertEquals(7, tabs.count)
        assertEquals("ALBUM", tabs.getItem(1).toString())

        // Going back must leave a different fragment in content_frame than the catalog.
        home.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.content_frame) !is CatalogFragment)

        // A catalog id with no stored file must produce a snackbar that names the missing
        // MISSING.json.
        home.openCatalog("MISSING")
        waitFor { home.snackbar() != null }
        assertTrue(home.snackbar()!!.contains("MISSING.json"))
    }

    @Test
    fun homeShowsTheSlidesAndReloadsThem() {
        // The unreadable slides file makes the first start show a snackbar; the file is then
        // rewritten with valid JSON before navigating home again.
        val file = stored("home_slides.json", "not json")
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()
        waitFor { home.snackbar() != null }

        file.writeText("""[{"title":"Summer"},{"title":"Shade","photo":"https://www.example.com/s.png"}]""")
        home.navigate(Destination.HOME)
        // The slides fragment is a child fragment, tagged "HomeSlides", inside the home fragment
        // tagged "HomeFragmentTag".
        val slides = home.supportFragmentManager.findFragmentByTag("HomeFragmentTag")!!
            .childFragmentManager.findFragmentByTag("HomeSlides") as HomeSlidesFragment
        waitFor { slides.slides.itemCount == 2 }
        assertEquals(listOf("Summer", "Shade"), slides.slides.slides.map { it.title })
        // Checks object identity: the RecyclerView must use the very adapter that the fragment
        // exposes as slides.
        assertTrue((slides.requireView() as RecyclerView).adapter === slides.slides)
    }

    /**
     * Loads the configuration and returns the presenter; the tests read viewState right after
     * load, without waiting.
     */
    private fun tabsOf(configuration: Configuration): ProjectConfigPresenter {
        val presenter = ProjectConfigPresenter(null)
        presenter.load(configuration)
        return presenter
    }

    /**
     * The Catalog is not kept in a variable; the furniture stays reachable from it, since
     * furniture().catalog() returns it later in the test.
     */
    private fun configuration(tabs: List<ServerTabs>, furniture: Furniture): Configuration {
        Catalog("C").apply {
            furnitureDescriptionTabs.addAll(tabs)
            add(furniture)
        }
        return Configuration(furniture.name(), null, null, null, furniture)
    }

    /**
     * Pairs each tab's type with its position so that both order and numbering are compared.
     */
    private fun ProjectConfigPresenter.tabs() = viewState.tabs.map { it.type to it.position }

    @Test
    fun descriptionTabsFollowTheCatalogAndTheFurniture() {
        val full = configuration(
            listOf(ServerTabs.DETAILS, ServerTabs.ALBUM, ServerTabs.DESCRIPTION, ServerTabs.PHOTO),
            Furniture("Pergola", null, "P-1", "https://www.example.com/p.png", true, 2, "Shade")
        )
        val presenter = tabsOf(full)
        // With catalog tabs DETAILS, ALBUM, DESCRIPTION and PHOTO and a furniture that has every
        // field, the result is seven entries with dividers around the album and details groups.
        // PHOTO gives no entry here but sets hasMainPhoto.
        assertEquals(
            listOf(
                FurnitureDescTabs.DIVIDER to 0, FurnitureDescTabs.ALBUM to 1, FurnitureDescTabs.DIVIDER to 2, FurnitureDescTabs.DETAILS to 3,
                FurnitureDescTabs.DETAILS_MORE to 4, FurnitureDescTabs.FULL_DESC to 5, FurnitureDescTabs.DIVIDER to 6
            ),
            presenter.tabs()
        )
        assertTrue(presenter.viewState.hasMainPhoto)
        // ALBUM is now first in the catalog's own list even though DETAILS was passed first, so
        // loading changes the shared catalog tab list in place.
        assertEquals(ServerTabs.ALBUM, full.furniture().catalog().furnitureDescriptionTabs[0])

        // A furniture with only a name and a reference keeps just DETAILS between two dividers,
        // whatever the catalog tab order.
        val bareTabs = listOf(ServerTabs.ALBUM, ServerTabs.DETAILS, ServerTabs.DESCRIPTION)
        assertEquals(
            listOf(FurnitureDescTabs.DIVIDER to 0, FurnitureDescTabs.DETAILS to 1, FurnitureDescTabs.DIVIDER to 2),
            tabsOf(configuration(bareTabs, Furniture("Awning", null, "A-1"))).tabs()
        )
    }

    @Test
    fun aTappedFurnitureBringsItsPredefinedProjectAndCollection() {
        val (home, catalog) = helpCatalog(
            """{"tabs":["DESCRIPTION"],"furniture":[{"name":"Pergola","predefinedProject":"p1"},{"name":"Abri","predefinedProject":"p2"},""" +
                """{"name":"Awning","collection":{"reference":"C-1","name":"Garden"}}]}"""
        )
        // Only p1 gets a project file; p2 is left missing on purpose.
        stored("projects/p1.json", "{}")
        val furniture = catalog.requireView().findViewById<ListView>(R.id.fragment_catalog_furniture)
        val tabs = { catalog.presenter.viewState.tabs.map { it.type } }
        // Pergola's predefined project loads later: the tabs are empty right after the tap and
        // filled once the load finishes.
        furniture.performItemClick(null, 0, 0)
        assertTrue(tabs().isEmpty())
        waitFor { tabs().isNotEmpty() }

        // Abri's project file does not exist, so the tap ends with a snackbar and the tabs stay
        // empty.
        furniture.performItemClick(null, 1, 1)
        waitFor { home.snackbar() != null }
        assertTrue(tabs().isEmpty())

        // Awning has a collection but no predefined project, so FULL_DESC appears at once without
        // waiting.
        furniture.performItemClick(null, 2, 2)
        assertTrue(FurnitureDescTabs.FULL_DESC in tabs())
    }
}
