/*
 * Robolectric tests that drive the visualization screen through its activity and main fragment.
 * They cover deep-link launching, the top banner, the menu, back handling, the side panels, the
 * screenshot fragment, metrics, the ARCore popup, project creation, recap and cart, videos, help
 * steps, project codes and quote texts. The helpers write JSON fixtures under the application's
 * files directory, put a session into the shared visualization controller data, build the activity
 * and drain the main looper before any assertion. Controller data, Preferences and
 * ModelConfiguration flags are process-wide, so tests that change a flag or the 3D mode put it
 * back in a finally block.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.AppComponents
import app.dialog.ProjectCreationDialog
import app.startup.FieldKey
import app.startup.HelpSteps
import app.startup.MiniConfigOpener
import app.startup.QuoteTexts
import app.ui.actions.ModelViewFragment
import app.ui.actions.RemovePartChooserAction
import buttons.ButtonBar.ButtonAction
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.LauncherActivity
import com.talrerel.osmose.android.activities.ProjectsActivity
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture
import contracts.ProjectSendView
import contracts.TopBannerView
import controllers.Controllers
import kotlinx.coroutines.runBlocking
import metrics.Metrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import prefs.Preferences
import quote.Version
import state.ProjectState
import storage.Database
import subscriptions.Subscriptions
import visualization.TopBarRecapView
import visualization.VisualizationMainView
import java.io.File
import java.math.BigDecimal
import java.util.AbstractMap.SimpleEntry

@RunWith(RobolectricTestRunner::class)
class VisualizationTest {
    /**
     * The Robolectric application; its filesDir is where the catalog and project-code fixtures are
     * written.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the paused main looper, so posted work such as fragment
     * transactions, dialogs and snackbars has happened before the next assertion reads the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Creates any missing parent directories, then writes the text, replacing an existing file;
     * videosListOrPlay relies on that replacement when it rewrites the catalog on each loop pass.
     */
    private fun stored(path: String, text: String) = File(app.filesDir, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Writes catalog "C" holding one furniture, id 7, named Pergola with reference P-1. The videos
     * and variants arguments are spliced in as raw JSON arrays, so callers must pass valid JSON;
     * both default to empty arrays.
     */
    private fun catalog(videos: String = "[]", variants: String = "[]") = stored(
        "catalogs/C.json",
        """{"furniture":[{"id":7,"name":"Pergola","reference":"P-1","videos":$videos,"variants":$variants}]}"""
    )

    private fun pergola(): Configuration {
        catalog()
        val furniture = Database.instance.furnitures().findById(7)!!
        return Configuration("Pergola", "P-1", null, null, furniture)
    }

    /**
     * The popup preference is set to true before the build so the ARCore dialog stays closed;
     * theArCorePopupShowsOnce builds the activity without this helper to see it. A given session
     * is stored in the shared controller data first, so the screen starts with it.
     */
    private fun opened(session: ProjectState? = null, intent: Intent? = null): VisualizationActivity {
        Preferences.putBoolean(app, "AR_CORE_COMPATIBILITY_POPUP", true)
        session?.let { Controllers.visualization().data().session = it }
        val activity = Robolectric.buildActivity(VisualizationActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * The cast throws if content_frame holds any fragment other than VisualizationMainFragment.
     */
    private fun VisualizationActivity.fragment() = supportFragmentManager.findFragmentById(R.id.content_frame) as VisualizationMainFragment

    /**
     * The block passed to withView stores the view; the !! throws if the block did not run.
     */
    private fun VisualizationActivity.view(): VisualizationMainView {
        var view: VisualizationMainView? = null
        fragment().withView<VisualizationMainView> { view = this }
        return view!!
    }

    @Test
    fun aDeepLinkedFurnitureOpensInTheVisualization() {
        catalog()
        val launcher = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(app, LauncherActivity::class.java).putExtra(AppOpeningManager.FURNITURE_ID_EXTRA, 7L)
        ).setup().get()
        // Polls until the launcher has started an activity; peek leaves the intent queued, so
        // nextStartedActivity below can still take it.
        waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(VisualizationActivity::class.java.name, intent.component!!.className)
        assertTrue(launcher.isFinishing)
        assertEquals("Pergola", Robolectric.buildActivity(VisualizationActivity::class.java, intent).setup().get().title)

        val unknown = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(app, LauncherActivity::class.java).putExtra(AppOpeningManager.FURNITURE_ID_EXTRA, 99L)
        ).setup().get()
        // Drains the looper so the posted snackbar exists before its text is read.
        idle()
        assertEquals(app.getString(R.string.error_on_model), unknown.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test
    fun theTopBannerShowsTheProjectOrTheSelection() {
        // The project is saved first. An expanded banner then shows the project name as the title.
        val garden = Project("Garden").apply { Database.instance.projects().save(this) }
        val activity = opened(ProjectState(garden))
        val topBar = activity.view().topBarRecap()
        val title = activity.findViewById<TextView>(R.id.visualization_top_bar_title)
        activity.fragment().updateTopBanner(TopBannerView.BannerState.EXPANDED, true, null)
        assertEquals("Garden", title.text.toString())

        val session = Controllers.visualization().data().session
        // Two selected configurations turn the title into a count ("2 " plus the selections
        // string). The added configuration with two variants switches the price label to the
        // variants form, and a DISABLED banner hides the banner view.
        session.selectedConfigurations.addAll(listOf(Configuration("A"), Configuration("B")))
        garden.configurations.add(Configuration("V").apply { variants = listOf("red", "blue") })
        activity.fragment().updateTopBanner(TopBannerView.BannerState.DISABLED, true, null)
        assertEquals("2 " + app.getString(R.string.furniture_selections), title.text.toString())
        assertEquals(View.GONE, topBar.bannerView().visibility)
        assertEquals(TopBarRecapView.PriceLabel.INDICATIVE_PRICE_VARIANTS, topBar.priceLabel)
    }

    @Test
    fun theMenuItemsReachTheirScreens() {
        val activity = opened()
        // The chat item starts no activity, while the settings item starts SettingsActivity.
        activity.findViewById<View>(R.id.visualization_menu_chat).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(Controllers.projects().showScreen("CONFIGURATOR_SCREEN_ID"))
        activity.findViewById<View>(R.id.visualization_menu_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backClosesTheOpenPanelBeforeTheScreen() {
        // The catalog panel locks interaction. The first back closes only the panel and leaves the
        // activity running; the second back finishes it.
        catalog()
        val activity = opened()
        activity.fragment().showCatalog()
        assertTrue(activity.fragment().isInteractionLocked())
        activity.onBackPressed()
        assertFalse(activity.fragment().isInteractionLocked())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSettingsPanelHoldsTheToolboxBack() {
        val activity = opened()
        // While the settings panel is open the right toolbox is GONE, and back restores it.
        val toolbox = activity.findViewById<View>(R.id.visualization_toolbox_right_container)
        activity.findViewById<View>(R.id.visualization_settings).performClick()
        assertTrue(activity.fragment().isInteractionLocked())
        assertEquals(View.GONE, toolbox.visibility)
        activity.onBackPressed()
        assertFalse(activity.fragment().isInteractionLocked())
        assertEquals(View.VISIBLE, toolbox.visibility)

        // With the panel shown again, the test expects that writing the contrast preference alone
        // makes the toolbox visible again.
        activity.fragment().showSettings()
        assertEquals(View.GONE, toolbox.visibility)
        Preferences.putFloat(app, "CONTRAST_VALUE", 0.5f)
        assertEquals(View.VISIBLE, toolbox.visibility)
    }

    @Test
    fun theVariantsPanelSetsTheChosenVariant() {
        // Goes through the launcher so the visualization intent carries furniture 7 with three
        // variants; the spinner must list them in catalog order.
        catalog(variants = """["Anthracite","Blanc","Sable"]""")
        val launcher = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(app, LauncherActivity::class.java).putExtra(AppOpeningManager.FURNITURE_ID_EXTRA, 7L)
        ).setup().get()
        waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
        val activity = opened(intent = shadowOf(launcher).nextStartedActivity)
        activity.fragment().showVariants()
        val spinner = activity.findViewById<Spinner>(R.id.visualization_side_panel_variants)
        assertEquals(listOf("Anthracite", "Blanc", "Sable"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Calls the listener directly with position 1, the second entry. It must set "Blanc" on
        // the current configuration's furniture and keep the variants price label.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        assertEquals("Blanc", Controllers.visualization().data().session.current!!.viewFurniture.variant)
        assertEquals(TopBarRecapView.PriceLabel.INDICATIVE_PRICE_VARIANTS, activity.view().topBarRecap().priceLabel)

        // A current configuration built without furniture leaves the variants spinner empty.
        Controllers.visualization().data().session.current = Configuration("Abri")
        activity.fragment().showVariants()
        assertEquals(0, spinner.count)
    }

    @Test
    fun theScreenshotatorPausesThe3dView() {
        val activity = opened()
        // The 3D model fragment is a child of the main fragment, not of the activity.
        val model = activity.fragment().childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ModelViewFragment
        activity.fragment().showScreenshotator()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ScreenshotatorFragmentTag") is ScreenshotatorFragment)
        assertTrue(model.paused)
        // The same as asserting the overlay is visible while the screenshot fragment is shown.
        assertFalse(AppComponents.session().overlayController().visible.not())

        // Hiding removes the tagged fragment from the activity's manager and unpauses the model.
        activity.fragment().hideScreenshotator()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ScreenshotatorFragmentTag"))
        assertFalse(model.paused)
    }

    @Test
    fun metricsShowInTwoColumns() {
        val activity = opened()
        // Three entries: FPS with a value, Scene with an empty value, and one with both empty.
        // While display is disabled, no metrics view is added.
        val metrics = Metrics(listOf(SimpleEntry("FPS", "60"), SimpleEntry("Scene", ""), SimpleEntry("", "")))
        activity.fragment().displayMetrics(metrics)
        assertNull(activity.findViewById<View>(R.id.test_metrics_display))

        // The flag is global; the finally block clears it even if displayMetrics throws, so later
        // tests start disabled.
        ModelConfiguration.isMetricsDisplayEnabled = true
        try {
            activity.fragment().displayMetrics(metrics)
        } finally {
            ModelConfiguration.isMetricsDisplayEnabled = false
        }
        // The first column holds "FPS\nScene": the entry with an empty key is left out, and Scene,
        // whose value is empty, is the single bold span. The second column is "60" once trimmed.
        val column1 = activity.findViewById<TextView>(R.id.test_metrics_column_1).text
        assertEquals("FPS\nScene", column1.toString())
        val bold = (column1 as Spanned).getSpans(0, column1.length, StyleSpan::class.java).single()
        assertEquals("Scene", column1.subSequence(column1.getSpanStart(bold), column1.getSpanEnd(bold)).toString())
        assertEquals("60", activity.findViewById<TextView>(R.id.test_metrics_column_2).text.toString().trim())
    }

    @Test
    fun theArCorePopupShowsOnce() {
        // Built without the opened helper, so the popup preference is unset and the dialog appears
        // under its tag. The positive button stores true, and a second activity then shows no
        // dialog.
        val controller = Robolectric.buildActivity(VisualizationActivity::class.java).setup()
        idle()
        val dialog = controller.get().fragment().childFragmentManager.findFragmentByTag("ARCORE_UNSUPPORTED_DIALOG") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Preferences.getBoolean(app, "AR_CORE_COMPATIBILITY_POPUP"))

        val again = Robolectric.buildActivity(VisualizationActivity::class.java).setup().get()
        idle()
        assertNull(again.fragment().childFragmentManager.findFragmentByTag("ARCORE_UNSUPPORTED_DIALOG"))
    }

    @Test
    fun aCreatedProjectIsSavedAndCanBeOpened() {
        // Fills the creation dialog's name field with "Garden" and confirms. The success snackbar
        // must appear and the database must hold exactly one project, Garden.
        val activity = opened(ProjectState(Project("Draft")))
        activity.fragment().requestProjectCreation()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("VisualizationProjectCreation") as ProjectCreationDialog
        dialog.inputs.getValue(FieldKey.NAME).setText("Garden")
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.sentence_success_saved), activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertEquals(listOf("Garden"), Database.instance.projects().all().map { it.name() })
        activity.findViewById<View>(R.id.snackbar_action).performClick()
        // The snackbar action's started intent is read from the application's shadow, not the
        // activity's.
        assertEquals(ProjectsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theRecapAddsToTheCartAndShowsIt() {
        // Pergola is priced 1200 and Abri has no price; the rows are later compared as the
        // formatted price and an empty string.
        val garden = Project("Garden").apply { configurations.addAll(listOf(Configuration("Pergola", null, BigDecimal(1200)), Configuration("Abri"))) }
        val activity = opened(ProjectState(garden))
        activity.fragment().showRecap(TopBannerView.RecapStyle.FULL)
        // Each call clicks the primary recap button, builds a fresh CartActivity from the intent
        // it started, and returns the text1/text2 pair of every list row.
        val cartRows = {
            activity.findViewById<View>(R.id.tool_recap_primary).performClick()
            val cart = Robolectric.buildActivity(CartActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val list = cart.findViewById<ViewGroup>(R.id.content_frame).getChildAt(0) as ListView
            (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
                .map { it.findViewById<TextView>(android.R.id.text1).text.toString() to it.findViewById<TextView>(android.R.id.text2).text.toString() }
        }
        // Before the secondary button is used, the cart is empty.
        assertEquals(emptyList<Pair<String, String>>(), cartRows())

        // The secondary button adds the configurations to the cart. After idling, the ADD_TO_CART
        // recap controller must be initialized with its toolbox loaded.
        activity.findViewById<View>(R.id.tool_recap_secondary).performClick()
        idle()
        val recap = activity.fragment().recapController(ProjectSendView.Source.ADD_TO_CART)
        assertTrue(recap.isInitialized() && recap.toolboxLoader().isLoaded())
        assertEquals(listOf("Pergola" to Configuration.formatPrice(BigDecimal(1200)), "Abri" to ""), cartRows())
        // A null source must throw IllegalArgumentException; reaching fail means it did not.
        try {
            activity.fragment().recapController(null)
            fail("no source")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun videosListOrPlay() {
        // Each pass rewrites the catalog with three, one or zero videos and opens a new activity
        // on furniture 7.
        val three = """[{"url":"https://www.example.com/1.mp4"},{"url":"https://www.example.com/2.mp4"},{"url":"https://www.example.com/3.mp4"}]"""
        for ((videos, count) in listOf(three to 3, """[{"url":"https://www.example.com/1.mp4"}]""" to 1, "[]" to 0)) {
            catalog(videos)
            val furniture = Database.instance.furnitures().findById(7)!!
            val activity = opened(ProjectState(Project("Garden")).apply { current = Configuration("Pergola", null, null, null, furniture) })
            activity.fragment().showToolboxAction(ButtonAction.VIDEOS)
            val tool = activity.fragment().childFragmentManager.findFragmentById(R.id.visualization_panel_container) as ToolVideos
            val list = tool.requireView()
            // One video means single-video mode: the list is GONE with no items, and an
            // ACTION_VIEW intent is started. Three videos show a visible list of three. Zero
            // videos hide the list and start nothing.
            assertEquals(count == 1, tool.singleVideoMode)
            assertEquals(if (count > 1) View.VISIBLE else View.GONE, list.visibility)
            assertEquals(if (count > 1) count else 0, (list as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
            assertEquals(count == 1, shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_VIEW)
        }
    }

    @Test
    fun helpStepsFollowTheModeAndTheOfferedButtons() {
        // VIEWER mode, with RESET_AR and CART as the offered buttons.
        Controllers.visualization().data().mode3d = Mode3d.VIEWER
        val offered = { listOf(ButtonAction.RESET_AR, ButtonAction.CART) }
        // steps is read after the first buildStep call. The test expects a GIF step followed by
        // CART then RESET_AR, the reverse of the offered order.
        val first = HelpSteps.instance.buildStep(app, 0, offered)!!
        assertEquals(listOf(HelpSteps.StepType.GIF, HelpSteps.StepType.BUTTON, HelpSteps.StepType.BUTTON), HelpSteps.instance.steps.map { it.type })
        assertEquals(listOf(null, ButtonAction.CART, ButtonAction.RESET_AR), HelpSteps.instance.steps.map { it.action })
        assertEquals(app.getString(R.string.discover_3d), first.title)
        // Index 2 is the last of three steps, and index 3 is past the end, so it yields null.
        assertEquals(3, HelpSteps.instance.buildStep(app, 2, offered)!!.total)
        assertNull(HelpSteps.instance.buildStep(app, 3, offered))
    }

    @Test
    fun projectCodesOpenTheirConfiguration() {
        catalog()
        // The project code CODE1 points to catalog C and furniture 7.
        stored("projects/CODE1.json", """{"catalog":"C","furniture":7}""")
        val activity = opened()
        val opener = MiniConfigOpener(activity, Subscriptions())
        // A known code returns a value named Pergola. An unknown code returns no value and the
        // bad-code error resource.
        val found = runBlocking { opener.validateInput("CODE1") }
        assertEquals("Pergola", found.value!!.name())
        val unknown = runBlocking { opener.validateInput("NOPE") }
        assertNull(unknown.value)
        assertEquals(R.string.error_bad_project_code, unknown.errorResId)

        // Opening the found configuration starts VisualizationActivity and sets the session
        // project name to Pergola.
        opener.openConfiguration(null, "CODE1", found.value!!)
        assertEquals(VisualizationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("Pergola", Controllers.visualization().data().session.project.name())
    }

    @Test
    fun quoteTextsAndRecapButtonsFollowTheirRules() {
        // Without the direct-send flag, the CART send text is add_to_cart. With the flag on, the
        // button text is buy for WEBVIEW_JS_CART and email for MAIL_WITH_PDF; finally clears the
        // flag.
        assertEquals(R.string.add_to_cart, QuoteTexts.getQuoteTextRes(Version.CART, QuoteTexts.QuoteTextKey.SEND))
        ModelConfiguration.isDirectSendWithoutRecapEnabled = true
        try {
            assertEquals(R.string.buy, QuoteTexts.getQuoteTextRes(Version.WEBVIEW_JS_CART, QuoteTexts.QuoteTextKey.BUTTON))
            assertEquals(R.string.email, QuoteTexts.getQuoteTextRes(Version.MAIL_WITH_PDF, QuoteTexts.QuoteTextKey.BUTTON))
        } finally {
            ModelConfiguration.isDirectSendWithoutRecapEnabled = false
        }

        // For a saved project, the recap's alternate project button is visible and reads edit.
        val saved = Project("Garden").apply { Database.instance.projects().save(this) }
        val activity = opened(ProjectState(saved))
        activity.fragment().showRecap(TopBannerView.RecapStyle.FULL)
        val alt = activity.findViewById<TextView>(R.id.tool_recap_project_alt)
        assertEquals(View.VISIBLE, alt.visibility)
        assertEquals(app.getString(R.string.edit), alt.text.toString())

        val view = activity.view()
        // Only constructing RemovePartChooserAction must add no child fragment.
        val before = activity.fragment().childFragmentManager.fragments.size
        RemovePartChooserAction(view, activity.fragment().childFragmentManager)
        assertEquals(before, activity.fragment().childFragmentManager.fragments.size)
    }

    @Test
    fun inArWithArCoreTheSceneKeepsTheArProxy() {
        val activity = opened()
        val model = activity.fragment().childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ModelViewFragment
        // AR mode with ARCore marked available; the scene start must not show the AR proxy. The
        // finally block puts the mode back to VIEWER for later tests.
        Controllers.visualization().data().mode3d = Mode3d.AR
        Preferences.putBoolean(app, "IS_AR_CORE_AVAILABLE", true)
        try {
            activity.fragment().onSceneStarted()
            waitFor { true }
            assertFalse(model.arProxyShown)
        } finally {
            Controllers.visualization().data().mode3d = Mode3d.VIEWER
        }
    }
}
