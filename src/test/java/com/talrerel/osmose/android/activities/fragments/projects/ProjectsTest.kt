/*
 * Robolectric tests of the projects list and project details screens, backed by the shared
 * Database instance. Each test instance first saves two projects: Garden, with a customer tag and
 * one priced configuration, and Terrace, with customer and user-login tags. started builds an
 * activity and polls with waitFor until the list adapter has rows. details clicks a row by its
 * text and waits until ProjectDetailsFragment holds the project and exposes its inputs.
 * AutomatographActivity overrides the automatograph flag and two link strings once flagSet is
 * true, so one test can show the link buttons and then remove them.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import app.home.ProjectsDownloadedTask
import app.home.ProjectsFragment
import app.startup.FieldKey
import com.talrerel.osmose.android.activities.ProjectsActivity
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.WebViewClassicActivity
import controllers.Controllers
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import dates.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import projects.ProjectsObserver
import storage.Database
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    /**
     * A projects screen whose automatograph flag and links are set by the test.
     */
    class AutomatographActivity : ProjectsActivity() {
        /**
         * flagSet starts false so setup and list loading use the real resources. links decides
         * whether the two link strings are overridden.
         */
        var flagSet = false
        var links = true

        override fun getResources(): Resources {
            val base = super.getResources()
            // Until flagSet is turned on, the real resources are returned unchanged.
            if (!flagSet) return base
            // The boolean override answers only enable_automatograph, and the text override
            // answers only the two link ids while links is true. Every other id gets null.
            return overriding(base, booleans = { if (it == R.bool.enable_automatograph) true else null }, texts = {
                when {
                    links && it == R.string.automatograph_request_link -> "https://www.example.com/request"
                    links && it == R.string.automatograph_quote_link -> "https://www.example.com/quote"
                    else -> null
                }
            })
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The projects store comes from the shared Database instance. The fields below save into it
     * while the test instance is built, before any activity starts.
     */
    private val projects = Database.instance.projects()

    /**
     * Garden has the customer tag Acme and one configuration priced 1200, so its details show one
     * product row and a total equal to that price.
     */
    private val garden = Project("Garden").apply {
        tags.add(LocalTag("Acme", ProjectTagCategory.CUSTOMER_NAME.dbValue))
        configurations.add(Configuration("Pergola", "P-1", BigDecimal("1200")))
        projects.save(this)
    }
    /**
     * Terrace has no configuration. Its login tag is the stored login that the suggestion test
     * expects first.
     */
    private val terrace = Project("Terrace").apply {
        tags.add(LocalTag("Acme", ProjectTagCategory.CUSTOMER_NAME.dbValue))
        tags.add(LocalTag("bob@example.com", ProjectTagCategory.USER_LOGIN.dbValue))
        projects.save(this)
    }

    private fun ProjectsActivity.list() = findViewById<ListView>(R.id.fragment_projects_list)

    /**
     * Each adapter item is mapped to its toString. An unset adapter yields an empty list, so
     * waitFor can poll before the list is filled.
     */
    private fun ProjectsActivity.listed(): List<String> = list().adapter?.let { adapter ->
        (0 until adapter.count).map { adapter.getItem(it).toString() }
    } ?: emptyList()

    private fun <T : ProjectsActivity> started(type: Class<T>): T {
        val activity = Robolectric.buildActivity(type).setup().get()
        waitFor { activity.listed().isNotEmpty() }
        return activity
    }

    private fun ProjectsActivity.details(name: String): ProjectDetailsFragment {
        // The row is found by its position in the listed texts.
        list().performItemClick(null, listed().indexOf(name), 0)
        // There are two waits: first until content_frame holds a details fragment with its project
        // loaded, then until its holder has built its edit texts.
        waitFor { (supportFragmentManager.findFragmentById(R.id.content_frame) as? ProjectDetailsFragment)?.project != null }
        val details = supportFragmentManager.findFragmentById(R.id.content_frame) as ProjectDetailsFragment
        waitFor { details.inputs().isNotEmpty() }
        return details
    }

    private fun ProjectDetailsFragment.inputs(): Map<FieldKey, android.widget.EditText> {
        var inputs: Map<FieldKey, android.widget.EditText> = emptyMap()
        // inputs is read out of the fragment's holder through withView. The empty default is what
        // comes back if the block does not run.
        withView<ProjectDetailsFragment.ProjectDetailsHolder> { inputs = editTexts }
        return inputs
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theListShowsTheStoredProjectsOnlineOrOffline() {
        // The shadow connectivity manager reports the active network with INTERNET capability. The
        // list then loads both projects in saved order, with the offline and loading views hidden.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val online = started(ProjectsActivity::class.java)
        assertEquals(listOf("Garden", "Terrace"), online.listed())
        assertEquals(View.GONE, online.findViewById<View>(R.id.fragment_projects_offline).visibility)
        assertEquals(View.GONE, online.findViewById<View>(R.id.fragment_projects_loading).visibility)

        // The same network with no capabilities stands for offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val heard = ArrayList<Boolean>()
        // The activity is only created here, so the observer joins ProjectsFragment's listeners
        // before start and resume run.
        val controller = Robolectric.buildActivity(ProjectsActivity::class.java).create()
        val offline = controller.get()
        (offline.supportFragmentManager.findFragmentById(R.id.content_frame) as ProjectsFragment).observers.listeners.add(
            object : ProjectsObserver {
                override fun onProjectsDownloaded(offline: Boolean) {
                    heard.add(offline)
                }
            })
        controller.start().resume()
        waitFor { heard.isNotEmpty() }
        // Exactly one download report is expected, and it is flagged as offline.
        assertEquals(listOf(true), heard)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.fragment_projects_offline).visibility)
    }

    @Test
    fun detailsShowTheProjectAndSaveOnBack() {
        val activity = started(ProjectsActivity::class.java)
        val details = activity.details("Garden")
        val inputs = details.inputs()
        val root = details.requireView()
        assertEquals("Garden", inputs.getValue(FieldKey.NAME).text.toString())
        assertEquals("Acme", inputs.getValue(FieldKey.CUSTOMER).text.toString())
        assertEquals("Pergola", root.text(R.id.product_item_project_name))
        assertEquals("P-1", root.text(R.id.product_item_project_reference))
        // The line price and the total are both formatted with Configuration.formatPrice. With one
        // configuration the total equals its price.
        assertEquals(Configuration.formatPrice(BigDecimal("1200")), root.text(R.id.product_item_project_price))
        assertEquals(Configuration.formatPrice(BigDecimal("1200")), root.text(R.id.fragment_project_details_total_price))
        assertEquals(DateFormatter.formatDate(details.project!!.getLastUpdateDate()), root.text(R.id.fragment_project_details_lastDateUpdate))

        // Renaming the project and clearing the customer, then pressing back, saves the details.
        // The empty customer removes the CUSTOMER_NAME tag rather than storing an empty one.
        inputs.getValue(FieldKey.NAME).setText("Garden 2")
        inputs.getValue(FieldKey.CUSTOMER).setText("")
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        waitFor { activity.listed().isNotEmpty() }

        val stored = projects.byId(garden.id!!)!!
        assertEquals("Garden 2", stored.name())
        assertNull(stored.firstTagOfCategory(ProjectTagCategory.CUSTOMER_NAME))
        // The list shows the new name in Garden's place.
        assertEquals(listOf("Garden 2", "Terrace"), activity.listed())
    }

    @Test
    fun tagsAreAddedAndSuggested() {
        // A current login is set so it is offered as a suggestion, and it is cleared in finally
        // because Model is shared.
        Model.instance().setText(Strings.CREDENTIALS_CURRENT_MAIL, "ann@example.com")
        try {
            val details = started(ProjectsActivity::class.java).details("Garden")
            val inputs = details.inputs()
            val root = details.requireView()
            val customer = inputs.getValue(FieldKey.CUSTOMER) as AutoCompleteTextView
            val login = inputs.getValue(FieldKey.LOGIN) as AutoCompleteTextView
            // Acme is on both projects but is suggested once. The login suggestions give the
            // stored login tag first, then the current login.
            waitFor { customer.adapter != null && login.adapter != null }
            assertEquals(listOf("Acme"), (0 until customer.adapter.count).map { customer.adapter.getItem(it) })
            assertEquals(listOf("bob@example.com", "ann@example.com"), (0 until login.adapter.count).map { login.adapter.getItem(it) })

            // " shade " is added trimmed as a CUSTOM tag, and the blank "  " adds nothing, leaving
            // exactly one custom tag.
            inputs.getValue(FieldKey.TAGS).setText(" shade ")
            root.findViewById<View>(R.id.item_tag_add).performClick()
            inputs.getValue(FieldKey.TAGS).setText("  ")
            root.findViewById<View>(R.id.item_tag_add).performClick()
            assertEquals(listOf("shade"), details.project!!.tagsOfCategory(ProjectTagCategory.CUSTOM).map { it.name() })
            assertEquals("shade", root.text(R.id.item_tag_name))
        } finally {
            Model.instance().setText(Strings.CREDENTIALS_CURRENT_MAIL, null)
        }
    }

    @Test
    fun deleteRemovesTheProject() {
        val activity = started(ProjectsActivity::class.java)
        val details = activity.details("Terrace")
        val buttons = details.requireView().findViewById<ViewGroup>(R.id.fragment_project_details_buttons_container)
        // Child 1 of the buttons container deletes the project, removing Terrace from both the
        // list and the store.
        buttons.getChildAt(1).performClick()
        waitFor { activity.listed() == listOf("Garden") }
        assertNull(projects.byId(terrace.id!!))
    }

    @Test
    fun displayIn3dOpensTheProjectInTheVisualization() {
        val activity = started(ProjectsActivity::class.java)
        val buttons = activity.details("Garden").requireView().findViewById<ViewGroup>(R.id.fragment_project_details_buttons_container)
        // Child 0 starts VisualizationActivity and sets the visualization session's project to
        // Garden.
        buttons.getChildAt(0).performClick()
        assertEquals(VisualizationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(garden.id, Controllers.visualization().data().session.project.id)
    }

    @Test
    fun automatographLinksOpenInTheWebView() {
        val activity = started(AutomatographActivity::class.java)
        // The flag is turned on only after the list has loaded, so only the details view built
        // afterwards sees the overrides.
        activity.flagSet = true
        val panel = (activity.details("Garden").requireView().findViewById<ViewGroup>(R.id.fragment_project_details_list_products)
            .getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // Inside the product row, the first child holds two link buttons, for the request and
        // quote links.
        assertEquals(2, panel.childCount)
        // The first button opens the request link in WebViewClassicActivity, titled with the
        // project name.
        panel.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewClassicActivity::class.java.name, intent.component!!.className)
        assertEquals("https://www.example.com/request", intent.getStringExtra("WebViewUrl"))
        assertEquals("Garden", intent.getStringExtra("WebViewTitle"))

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        // With links off, details are built again without the link panel. The row's first child is
        // then the plain product item with its name view.
        activity.links = false
        waitFor { activity.listed().isNotEmpty() }
        val rows = activity.details("Garden").requireView().findViewById<ViewGroup>(R.id.fragment_project_details_list_products)
            .getChildAt(0) as ViewGroup
        assertTrue(rows.getChildAt(0).findViewById<View>(R.id.product_item_project_name) != null)
    }

    @Test
    fun aDownloadAfterTheViewIsGoneTellsNoObserver() {
        val fragment = ProjectsFragment()
        var told = false
        fragment.observers.listeners.add(object : ProjectsObserver {
            override fun onProjectsDownloaded(offline: Boolean) {
                told = true
            }
        })
        // A ProjectsFragment that was never attached has no view, and running the downloaded task
        // on it reaches none of its observers.
        ProjectsDownloadedTask(fragment, false, arrayListOf(garden)).run()
        assertFalse(told)
    }
}
