package app.state

import app.appcontext.AppContextRegistry
import app.startup.StringResources
import app.ui.actions.ConfiguratorClickListener
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Project
import prefs.Preferences
import session.ArSession
import state.ProjectState
import toolbox.Toolbox

/**
 * The app's state, and the visualization's controller: the session's project, the 3D mode, the
 * help tutorial and the screen it drives.
 */
class AppState private constructor() {
    private val data = Data()
    private val toolbox = Toolbox()
    var view: VisualizationMainFragment? = null
        private set

    init {
        // A settings change reaches the screen, which then shows its toolbox again.
        Preferences.changes.addListener { view?.onSettingsChanged() }
    }

    fun data() = data

    fun toolbox() = toolbox

    fun onboarding() = data.tutorialState

    fun helpTutorial() = onboarding()

    fun register(view: VisualizationMainFragment) {
        this.view = view
    }

    fun unregister(view: VisualizationMainFragment) {
        if (this.view === view) this.view = null
    }

    /**
     * Closes the visualization.
     */
    fun close() {
        view?.activity?.finish()
    }

    /**
     * Shows the step-by-step help.
     */
    fun showHelp(view: VisualizationMainFragment) {
        data.tutorialState.displayed = true
        view.updateTutorial()
    }

    /**
     * Opens the settings panel.
     */
    fun showSettings(view: VisualizationMainFragment) {
        view.showSettings()
    }

    fun openChat(view: VisualizationMainFragment) {
        ConfiguratorClickListener(view, 1).onClick(null)
    }

    fun isChatEnabled() = StringResources.getString(AppContextRegistry.registration!!.context, R.string.chat_url).isNotBlank()

    fun showMissingPrices() {
        view?.showMissingPriceWarning()
    }

    /**
     * Drops the toolbox's selection.
     */
    fun cancel() {
        toolbox.select(null)
    }

    class Data {
        var session = ProjectState(Project(StringResources.getString(AppContextRegistry.registration!!.context, R.string.my_project)))

        @JvmField
        var mode3d = Mode3d.VIEWER
        val tutorialState = TutorialState()

        @JvmField
        var arState = ArSession.UserContext.NONE

        /**
         * Where the AR marker shows on the screen.
         */
        @JvmField
        var x = 0f

        @JvmField
        var y = 0f
    }

    /**
     * Whether the help tutorial shows.
     */
    class TutorialState {
        var displayed = false

        fun start() {
            displayed = false
        }

        fun isDisplayed() = displayed

        /**
         * Ends the tutorial; the screen hides its help.
         */
        fun finish() {
            displayed = false
            get().view?.updateTutorial()
        }
    }

    companion object {
        private var instance: AppState? = null

        @JvmStatic
        fun get(): AppState = instance ?: AppState().also { instance = it }
    }
}
