/*
 * Robolectric tests of the visualization screen: 3D modes, step-by-step help, AR center messages,
 * the file report and task error handling. Each test instance sets AR_CORE_COMPATIBILITY_POPUP in
 * preferences before VisualizationActivity is set up. It reaches VisualizationMainFragment in
 * content_frame, and its child ModelViewFragment, through getters that look them up on each use.
 * The visualization data from Controllers is shared between tests, so the @After hook puts mode3d
 * and arState back to VIEWER and NONE. Most tests first call idle to drain posted startup work,
 * then advance the looper clock by fixed spans for animations.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.home.OsmoseScreenFragment
import app.services.ServiceHub
import com.google.android.material.slider.Slider
import com.talrerel.osmose.android.activities.HomeActivityPortrait
import engine.RenderEngine
import app.help.HelpManager
import app.startup.FileReportHelper
import app.startup.HelpSteps
import app.ui.actions.ActionCallbackAdapter
import app.ui.actions.ArStateChangeRunnable
import app.ui.actions.BackgroundTaskRunnable
import app.ui.actions.ErrorCallbackAdapter
import app.ui.actions.HelpStepAnimator
import app.ui.actions.ModelViewFragment
import app.ui.actions.TitleFadeRunnable
import ar.ArGuidance
import buttons.ButtonBar.ButtonAction
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import controllers.Controllers
import errors.ErrorBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import prefs.Preferences
import session.ArSession
import sync.FileSync
import tasks.Task
import visualization.VisualizationMainView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ModesAndHelpTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = Controllers.visualization().data()
    private val controller = Robolectric.buildActivity(VisualizationActivity::class.java).also {
        // The preference is written inside also, before setup, so the activity finds it already
        // stored when it is created.
        Preferences.putBoolean(app, "AR_CORE_COMPATIBILITY_POPUP", true)
    }.setup()
    private val activity get() = controller.get()
    /**
     * These are getters, so each access finds the current fragment instead of keeping a stale one.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as VisualizationMainFragment
    private val model get() = fragment.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ModelViewFragment

    @After
    fun reset() {
        data.mode3d = Mode3d.VIEWER
        data.arState = ArSession.UserContext.NONE
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun view(): VisualizationMainView {
        var view: VisualizationMainView? = null
        // withView hands the fragment's view to the block, and the !! below fails if the block was
        // not run.
        fragment.withView<VisualizationMainView> { view = this }
        return view!!
    }

    @Test
    fun theSceneSwitchesModes() {
        idle()
        // Switching to AR and notifying the fragment applies mode 1 once, and it initializes and
        // starts the platform.
        data.mode3d = Mode3d.AR
        fragment.onSceneUpdated()
        idle()
        assertEquals(listOf(1), model.appliedModes)
        assertTrue(model.isPlatformInitialized && model.platformStarted)
        assertEquals(Mode3d.AR, model.currentMode)

        // A pending task set before switching back is cleared. VIEWER is applied as 0, the camera
        // stops and the renderer resets once. This switch finishes later, so waitFor polls for the
        // second applied mode.
        model.pendingTask = Task {}
        data.mode3d = Mode3d.VIEWER
        fragment.onSceneUpdated()
        waitFor { model.appliedModes.size == 2 }
        assertEquals(listOf(1, 0), model.appliedModes)
        assertTrue(model.cameraStopped)
        assertEquals(1, model.rendererResets)
        assertNull(model.pendingTask)

        // A third update with the mode unchanged calls onModeUnchanged once and applies nothing
        // new.
        var unchanged = 0
        model.onModeUnchanged = { unchanged++ }
        fragment.onSceneUpdated()
        idle()
        assertEquals(1, unchanged)
        assertEquals(2, model.appliedModes.size)
    }

    @Test
    fun theTitleFadesOnlyWhileResumed() {
        idle()
        // While resumed, the fade brings the top bar's alpha to 0 within 1000 ms.
        TitleFadeRunnable(model).run()
        idle(1000)
        assertEquals(0f, model.topBar!!.alpha)

        // After pause, the fade leaves the alpha that was set back to 1 unchanged.
        model.topBar!!.alpha = 1f
        controller.pause()
        TitleFadeRunnable(model).run()
        idle(1000)
        assertEquals(1f, model.topBar!!.alpha)
    }

    @Test
    fun helpStepsFallBackToTheOfferedButtonsAndFollowTheArMode() {
        val steps = HelpSteps.instance
        // Step 0 with two offered actions builds two steps: the first has no action and the second
        // uses BOOKMARKS. CAMERA_MODES_OPENED appears in neither.
        steps.buildStep(app, 0) { listOf(ButtonAction.BOOKMARKS, ButtonAction.CAMERA_MODES_OPENED) }
        assertEquals(listOf(null, ButtonAction.BOOKMARKS), steps.steps.map { it.action })

        // In AR with no offered buttons, the steps are a center photo then a GIF, and step 1 is
        // titled help_ar_gif_1.
        data.mode3d = Mode3d.AR
        steps.buildStep(app, 0) { emptyList() }
        assertEquals(listOf(HelpSteps.StepType.CENTER_PHOTO, HelpSteps.StepType.GIF), steps.steps.map { it.type })
        assertEquals(app.getString(R.string.help_ar_gif_1), steps.buildStep(app, 1) { emptyList() }!!.title)
    }

    @Test
    fun theHelpButtonRunsTheStepsToTheEnd() {
        idle()
        val help = view().container().bigHelpView
        activity.findViewById<View>(R.id.visualization_help).performClick()
        idle()
        // With the default buttons the help has a single step, so the progress reads Step 1/1 and
        // next is labelled close.
        assertEquals("Step 1/1", help.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title).text.toString())
        assertEquals(app.getString(R.string.close), help.findViewById<TextView>(R.id.fragment_visualization_step_help_next).text.toString())

        // Next on the last step ends the tutorial. After 1000 ms the container's params are null.
        help.findViewById<View>(R.id.fragment_visualization_step_help_next).performClick()
        idle(1000)
        assertFalse(data.tutorialState.isDisplayed())
        assertNull(view().container().params)
    }

    @Test
    fun aStepInAClosedMenuOpensItFirst() {
        idle()
        val view = view()
        var opened = 0
        // A menu registered under id 1 has an anchor that counts clicks. Tying the CART target to
        // a button in menu 1 adds a second help step.
        val anchor = View(activity).apply { setOnClickListener { opened++ } }
        val menu = HelpManager.Menu(anchor)
        view.helpManager.menusById[1] = menu
        view.helpManager.buttonsByTarget[HelpManager.Target(ButtonAction.CART)] = HelpManager.Button(activity.findViewById(R.id.visualization_close), 1)
        activity.findViewById<View>(R.id.visualization_help).performClick()
        idle()
        view.container().bigHelpView.findViewById<View>(R.id.fragment_visualization_step_help_next).performClick()
        // The container is measured and laid out at 1000 by 1000 so the step's placement has sizes
        // to work with before the looper runs.
        view.container().requestLayout()
        view.container().measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.container().layout(0, 0, 1000, 1000)
        idle()
        // Moving to step 2 clicked the closed menu's anchor once to open it. The menu stays
        // registered, and the progress reads Step 2/2.
        assertEquals(1, opened)
        assertTrue(view.helpManager.menusById.containsKey(1))
        assertEquals("Step 2/2", view.container().bigHelpView.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title).text.toString())
    }

    @Test
    fun theHelpViewIsPlacedAndSizedByStepType() {
        idle()
        val view = view()
        val container = view.container()
        // Step 0 with CART offered is a GIF step. It draws the overlay at full alpha 255 and sizes
        // the help to the GIF width and height dimens.
        val gif = HelpSteps.instance.buildStep(app, 0) { listOf(ButtonAction.CART) }!!
        HelpStepAnimator(gif, fragment)(view)
        assertEquals(255, container.overlayPaint.alpha)
        assertEquals(app.resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_gif_width), container.helpSize.x)
        assertEquals(app.resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_gif_height), container.helpSize.y)

        // Step 1 animates into place. It is not done until 400 ms pass, and then its width is the
        // step-help width.
        val button = HelpSteps.instance.buildStep(app, 1) { listOf(ButtonAction.CART) }!!
        HelpStepAnimator(button, fragment)(view)
        assertFalse(container.animationDone)
        idle(400)
        assertTrue(container.animationDone)
        assertEquals(app.resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_width), container.helpSize.x)

        // A null step removes the help, and after 1000 ms the container's params are null.
        HelpStepAnimator(null, fragment)(view)
        idle(1000)
        assertNull(container.params)
    }

    @Test
    fun theCenterViewFollowsTheArContext() {
        idle()
        val view = view()
        // The boolean picks the markerless case. AR_SEARCHING shows the marker search with false
        // and the markerless init with true.
        ArStateChangeRunnable(ArSession.UserContext.AR_SEARCHING, view, activity, false).run()
        assertEquals(VisualizationMainView.CenterMode.AR_MARKER_SEARCH, view.centerView.state)
        ArStateChangeRunnable(ArSession.UserContext.AR_SEARCHING, view, activity, true).run()
        assertEquals(VisualizationMainView.CenterMode.AR_MARKERLESS_INIT, view.centerView.state)
        // In the initializing state, the marker help is placed at data.x and data.y, here 40 and
        // 60.
        data.x = 40f
        data.y = 60f
        ArStateChangeRunnable(ArSession.UserContext.AR_INITIALIZING, view, activity, false).run()
        assertEquals(VisualizationMainView.CenterMode.AR_MARKER_INITIALIZING, view.centerView.state)
        val marker = activity.findViewById<View>(R.id.visualization_marker_help)
        assertEquals(listOf(40f, 60f), listOf(marker.x, marker.y))
        // NONE empties the center view and hides it.
        ArStateChangeRunnable(ArSession.UserContext.NONE, view, activity, false).run()
        assertEquals(VisualizationMainView.CenterMode.EMPTY, view.centerView.state)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.visualization_center).visibility)
    }

    @Test
    fun guidanceHintsShowWhileTheMarkerInitializes() {
        idle()
        val view = view()
        val message = view.centerView.messageView()
        // While the marker initializes, a distance that is not enough shows the step-back hint
        // with the primary icon.
        data.arState = ArSession.UserContext.AR_INITIALIZING
        view.centerView.show(activity, VisualizationMainView.CenterMode.AR_MARKER_INITIALIZING)
        ArGuidance.listener!!(ArGuidance.Distance.DISTANCE_NOT_ENOUGH, ArGuidance.Orientation.ORIENTATION_ENOUGH)
        idle(1000)
        assertEquals(app.getString(R.string.guidance_3d_step_back), message.text.toString())
        assertEquals(View.VISIBLE, view.centerView.primaryIcon().visibility)

        // An orientation that is not enough shows the tip-up hint, with the secondary icon not
        // visible.
        ArGuidance.listener!!(ArGuidance.Distance.DISTANCE_ENOUGH, ArGuidance.Orientation.ORIENTATION_NOT_ENOUGH)
        idle(1000)
        assertEquals(app.getString(R.string.guidance_3d_tip_up), message.text.toString())
        assertTrue(view.centerView.secondaryIcon().visibility != View.VISIBLE)

        // Once arState is AR_SEARCHING, a new guidance callback leaves the message as it was.
        data.arState = ArSession.UserContext.AR_SEARCHING
        ArGuidance.listener!!(ArGuidance.Distance.DISTANCE_NOT_ENOUGH, ArGuidance.Orientation.ORIENTATION_ENOUGH)
        idle(1000)
        assertEquals(app.getString(R.string.guidance_3d_tip_up), message.text.toString())
    }

    @Test
    fun theFileReportListsMissingAndDuplicatedFiles() {
        // Fixtures: a catalog file for id 12, and a documents.json where document 7 belongs to
        // Furniture 3.
        File(app.filesDir, "catalogs").mkdirs()
        File(app.filesDir, "catalogs/12.json").writeText("{}")
        File(app.filesDir, "documents.json").writeText(
            """{"7":{"url":"https://www.example.com/a/plan.png","fileType":"photo","fileableType":"Furniture","fileableId":3}}"""
        )
        val duplicate = FileSync.Result.DuplicateFileable("Accessory", "model", 5)
        var html: String? = null
        // The report covers ids 7 and 9 plus one duplicate. Only 7 has an entry, so plan.png is
        // named exactly once. The HTML also mentions duplicate id 5 and the furniture path under
        // catalog 12, and report itself writes no file.
        FileReportHelper.report(setOf("7", "9"), setOf(duplicate), { html = it }, null)
        waitFor { html != null }
        assertEquals(1, Regex("Fichier : plan.png").findAll(html!!).count())
        assertTrue(html!!.contains("d'id 5 est dupliqu"))
        assertTrue(html!!.contains("/catalogs/12/furnitures/3"))
        assertFalse(FileReportHelper.reportFile().exists())

        val errors = ArrayList<Any>()
        // BackgroundTaskRunnable with empty sets writes a report file holding an empty HTML body.
        BackgroundTaskRunnable(emptySet<String>(), emptySet<Any>(), null, { e: Any -> errors.add(e) }, 1).run()
        assertEquals("<!DOCTYPE html><html><body></body></html>", FileReportHelper.reportFile().readText())

        // When the report directory is replaced by a plain file, writing fails. The failure
        // reaches the error callback exactly once, as a TalrerelError.
        FileReportHelper.reportDirectory().deleteRecursively()
        FileReportHelper.reportDirectory().writeText("not a folder")
        BackgroundTaskRunnable(emptySet<String>(), emptySet<Any>(), null, { e: Any -> errors.add(e) }, 1).run()
        assertTrue(errors.single() is ErrorBuilder.TalrerelError)
    }

    @Test
    fun theHelpsCloseEndsTheTutorial() {
        idle()
        val help = view().container().bigHelpView
        val progress = help.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        activity.findViewById<View>(R.id.visualization_help).performClick()
        idle()
        // Close ends the tutorial and hides the touch intercept. Clearing the progress text and
        // opening help again shows Step 1/1, so the steps start over.
        help.findViewById<View>(R.id.fragment_visualization_step_help_close).performClick()
        idle(1000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.visualization_touch_intercept).visibility)
        progress.text = ""
        activity.findViewById<View>(R.id.visualization_help).performClick()
        idle()
        assertEquals("Step 1/1", progress.text.toString())
    }

    @Test
    fun aSessionRunsWhileThe3dViewExists() {
        idle()
        // The ServiceHub subscriber is the screen fragment, and its session is active while the 3D
        // view exists.
        val screen = { ServiceHub.subscriberOf(ServiceHub.instance!!) as OsmoseScreenFragment }
        assertTrue(screen().isSessionActive())
        val updates = RenderEngine.getInstance().updates.size
        fragment.showSettings()
        // Moving the contrast slider adds exactly one "contrast" update, counted from the size
        // before.
        activity.findViewById<Slider>(R.id.fragment_settings_contrast).value = 0.3f
        assertEquals(listOf("contrast"), RenderEngine.getInstance().updates.drop(updates))

        // Destroying the visualization and opening the home ends the session.
        controller.pause().stop().destroy()
        Robolectric.buildActivity(HomeActivityPortrait::class.java).setup()
        assertFalse(screen().isSessionActive())
    }

    @Test
    fun taskErrorsAndArActionsReachTheirHandlers() {
        idle()
        val failing = Task { throw IllegalStateException("render failed") }
        // ErrorCallbackAdapter with the model and 0 shows error_generic in model_view_error when
        // the task throws.
        failing.errorListener = ErrorCallbackAdapter(model, 0)
        failing.run()
        assertEquals(app.getString(R.string.error_generic), activity.findViewById<TextView>(R.id.model_view_error).text.toString())

        val failure = IllegalStateException("render failed")
        val handled = ArrayList<Exception>()
        // With a handler function and 1, the adapter passes on the very same exception instance.
        Task { throw failure }.apply { errorListener = ErrorCallbackAdapter({ e: Exception -> handled.add(e) }, 1) }.run()
        assertSame(failure, handled.single())

        var ran = 0
        // onComplete runs the wrapped action exactly once.
        ActionCallbackAdapter({ ran++ }, 0).onComplete()
        assertEquals(1, ran)
    }
}
