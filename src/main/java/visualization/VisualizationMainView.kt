/*
 * Binds the 3D configurator screen. It looks up the bars, menu, help container, centre view and
 * side panel from the root, wires the menu clicks and the AR guidance updates in init, and adds
 * the 3D model fragment once. Side content opens in one of two ways: fragment panels replace
 * whatever is in the panel container, while titled panels remove that fragment and show the
 * SidePanel with a title. Scene resume and camera reset only append to sceneCalls, whereas stop
 * and refresh post a ModeChangeRunnable to the model fragment when one is attached.
 */
package visualization

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.home.CatalogFragment
import app.home.ProjectsFragment
import app.home.SettingsFragment
import app.startup.AnimationMode
import app.startup.AnimationType
import app.startup.HelpSteps
import app.startup.OpenCartAction
import app.startup.ViewAnimator
import app.help.HelpManager
import app.ui.actions.BackgroundTaskRunnable
import app.ui.actions.CloseMenuClickListener
import app.ui.actions.HelpStepAnimator
import app.ui.actions.StepVisualizationAction
import ar.ArGuidance
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import app.ui.actions.ConfiguratorClickListener
import app.ui.actions.LayoutChangeListener
import app.ui.actions.ModeChangeRunnable
import app.ui.actions.ModelViewFragment
import app.ui.actions.RemovePartChooserAction
import app.ui.actions.SupportClickListener
import app.ui.actions.VisualizationMenuClickListener
import app.ui.views.BaseViewHolder
import buttons.ButtonBar
import chat.ChatBadge
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.activities.fragments.visualization.ToolVideos
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import contracts.TopBannerView
import controllers.Controllers
import lists.RecyclerBinding
import panels.SidePanel
import toolbox.Toolbox
import java.io.File

/**
 * The views of the 3D configurator screen: its bars, menu, panels and step help. The scene itself
 * is drawn by the 3D view, a stand-in here, so the scene calls are only recorded.
 */
class VisualizationMainView(root: View, private val fragment: VisualizationMainFragment) : BaseViewHolder(root) {
    val bindings = ArrayList<RecyclerBinding>()
    val closeButton: View = findView(R.id.visualization_close)
    val helpButton: View = findView(R.id.visualization_help)
    val settingsButton: View = findView(R.id.visualization_settings)
    val chatButton: View = findView(R.id.visualization_chat)
    val touchInterceptView: View = findView(R.id.visualization_touch_intercept)
    val helpManager = HelpManager()
    /**
     * The help container gets the big step-help view and the same HelpManager whose menus hide()
     * walks.
     */
    private val container: TalrerelButtonContainer = findView<TalrerelButtonContainer>(R.id.visualization_help_container).also {
        it.bigHelpView = findView(R.id.fragment_visualization_step_help)
        it.helpManager = helpManager
    }

    /**
     * The AR guidance at the centre of the scene.
     */
    @JvmField
    val centerView = CenterView(findView(R.id.visualization_center))
    val menu: View = findView(R.id.visualization_menu)

    @JvmField
    val bottomBarBackground: View = findView(R.id.visualization_bottom_bar_background)

    /**
     * Built on the top bar's root and handed out by topBarRecap().
     */
    private val topBarRecap = TopBarRecapView(findView(R.id.visualization_top_bar))
    private val sidePanel = SidePanel(findView(R.id.visualization_side_panel), findView(R.id.visualization_side_panel_title))
    private val variantsSpinner: Spinner = findView(R.id.visualization_side_panel_variants)

    /**
     * The scene calls made, in order.
     */
    val sceneCalls = ArrayList<String>()
    /**
     * Written only by updateUndo, so readers see the last value passed in.
     */
    var undoAvailable = false
        private set
    var chatBadge: ChatBadge? = null
        private set

    /**
     * Each menu entry gets a listener holding the fragment and an integer code. The close entry's
     * listener hides the menu by setting it GONE.
     */
    init {
        findView<View>(R.id.visualization_menu_button).setOnClickListener(VisualizationMenuClickListener(fragment, 0))
        findView<View>(R.id.visualization_menu_settings).setOnClickListener(VisualizationMenuClickListener(fragment, 1))
        findView<View>(R.id.visualization_menu_configurator).setOnClickListener(ConfiguratorClickListener(fragment, 0))
        findView<View>(R.id.visualization_menu_chat).setOnClickListener(ConfiguratorClickListener(fragment, 1))
        findView<View>(R.id.visualization_menu_support).setOnClickListener(SupportClickListener(fragment.requireActivity(), 0))
        findView<View>(R.id.visualization_menu_close).setOnClickListener(CloseMenuClickListener({ menu.visibility = View.GONE }, 0))
        buttonLayout().addOnLayoutChangeListener(LayoutChangeListener(this, 0))
        // Assigning replaces any earlier listener, so the most recently built holder receives the
        // updates. Each update is posted to the root's message queue instead of running in place,
        // so the centre view changes on the view's thread.
        ArGuidance.listener = { distance, orientation ->
            root.post(BackgroundTaskRunnable(centerView, distance, this, orientation, 0))
        }
        // The 3D fragment is added only when none is attached, for example after the fragment
        // manager restores its children on recreation. This avoids a second model view in the same
        // container.
        if (fragment.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) == null) {
            fragment.childFragmentManager.beginTransaction().add(R.id.fragment_visualization_3d, ModelViewFragment()).commit()
        }
    }

    fun topBarRecap() = topBarRecap

    fun noPriceWarningView(): View = findView(R.id.visualization_no_price_warning)

    fun buttonLayout(): TalrerelButtonLayout = findView(R.id.visualization_button_layout)

    fun optionalView(id: Int): View? = root.findViewById(id)

    fun sidePanel() = sidePanel

    /**
     * Unanimated transactions, as used when closing panels, skip the fade.
     */
    fun childTransaction(fragmentManager: FragmentManager, animated: Boolean): FragmentTransaction =
        fragmentManager.beginTransaction().apply {
            if (animated) setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }

    fun initialize(mode: AnimationMode) {
        ViewAnimator.FACTORY.create(root, AnimationType.ALPHA_IN).setMode(mode).start()
    }

    /**
     * Only the menu's visibility is saved, under MENU_SHOWN_KEY; nothing in this class reads it
     * back.
     */
    fun saveState(outState: Bundle) {
        outState.putBoolean(MENU_SHOWN_KEY, menu.visibility == View.VISIBLE)
    }

    fun resumeScene() {
        sceneCalls.add("resume")
    }

    /**
     * Pauses the 3D view.
     */
    fun stopScene() {
        // Does nothing when no model fragment is attached. The mode change is posted, so it runs
        // after the current message.
        modelView()?.let { root.post(ModeChangeRunnable(it, 0)) }
    }

    /**
     * Moves the 3D view to the scene's mode.
     */
    fun refreshScene() {
        modelView()?.let { root.post(ModeChangeRunnable(it, 1)) }
    }

    /**
     * The nullable cast gives null when the 3D container holds no fragment; a fragment of another
     * type would throw ClassCastException.
     */
    private fun modelView() = fragment.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ModelViewFragment?

    fun resetSceneCamera() {
        sceneCalls.add("resetCamera")
    }

    fun hideSceneLoader() {
        findView<View>(R.id.visualization_scene_loader).visibility = View.GONE
    }

    /**
     * These helpers use GONE rather than INVISIBLE, so hidden views free their space.
     */
    fun showLoader(visible: Boolean) = show(R.id.visualization_loader, visible)

    fun showTools(visible: Boolean) = show(R.id.visualization_tools, visible)

    fun showArButton(visible: Boolean) = show(R.id.visualization_ar_button, visible)

    private fun show(id: Int, visible: Boolean) {
        findView<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setChatBadge(badge: ChatBadge) {
        chatBadge = badge
    }

    fun highlightConfigurator(fragment: VisualizationMainFragment) {
        ViewAnimator.FACTORY.create(findView(R.id.visualization_menu_configurator), AnimationType.BOUNCE).start()
    }

    fun refreshToolbox(classesToUpdate: List<Toolbox.UpdateClass>, animated: Boolean) {
        // Tools show only when the toolbox mode is NO_TOOLBOX.
        showTools(Controllers.visualization().toolbox().mode() == Toolbox.Mode.NO_TOOLBOX)
    }

    fun updateUndo(fragmentManager: FragmentManager, available: Boolean) {
        undoAvailable = available
    }

    fun container() = container

    /**
     * Shows the step after step, the first one for null.
     */
    fun showStepHelp(step: HelpSteps.StepInfo?) {
        // The container is made visible first, then the step action runs on this holder.
        container.visibility = View.VISIBLE
        StepVisualizationAction(step, fragment)(this)
    }

    /**
     * The step's next button shows the following step; null closes the help.
     */
    fun hideStepHelp(step: HelpSteps.StepInfo?) {
        // A non-null step runs the same action as showStepHelp but leaves the container's
        // visibility as it is. A null step hands over to HelpStepAnimator with no step.
        if (step != null) StepVisualizationAction(step, fragment)(this) else HelpStepAnimator(null, fragment)(this)
    }

    /**
     * Closes the open menus.
     */
    fun hide() {
        // filter builds a separate list, so setting isOpen inside the loop does not disturb the
        // walk. Each open menu is closed by clicking its anchor and then marked closed; two open
        // menus give two anchor clicks.
        helpManager.menusById.values.filter { it.isOpen }.forEach {
            it.anchorView.performClick()
            it.isOpen = false
        }
    }

    /**
     * Shows the marker help at x, y of the scene.
     */
    fun showMarkerHelp(x: Float, y: Float) {
        // x and y set the view's position properties, in the parent's coordinates.
        findView<View>(R.id.visualization_marker_help).apply {
            this.x = x
            this.y = y
            visibility = View.VISIBLE
        }
    }

    /**
     * What the centre of the scene shows.
     */
    enum class CenterMode(val text: Int) {
        /**
         * EMPTY has no string. show() hides the view for it and never resolves the id 0.
         */
        EMPTY(0),
        AR_MARKER_SEARCH(R.string.ar_marker_search),
        AR_MARKERLESS_INIT(R.string.ar_markerless_init),
        AR_MARKER_INITIALIZING(R.string.ar_marker_initializing),
        AR_MARKERLESS_NEEDS_CLICK(R.string.ar_markerless_needs_click),
        AR_NEEDS_FURNITURE(R.string.ar_needs_furniture),
        WHITEPAGE_CAMERA(R.string.whitepage_camera),
        WHITEPAGE_EDITION_STEP1(R.string.whitepage_edition_step1),
        WHITEPAGE_EDITION_STEP2(R.string.whitepage_edition_step2)
    }

    /**
     * The centre view: two icons and a message, shown in one CenterMode.
     */
    class CenterView(private val root: View) {
        @JvmField
        var state = CenterMode.EMPTY

        fun primaryIcon(): View = root.findViewById(R.id.visualization_center_icon_1)

        fun secondaryIcon(): View = root.findViewById(R.id.visualization_center_icon_2)

        fun messageView(): TextView = root.findViewById(R.id.visualization_center_message)

        /**
         * state is stored even for EMPTY. The message is written only for the other modes, so a
         * hidden view keeps its old text.
         */
        fun show(activity: Activity, mode: CenterMode) {
            state = mode
            root.visibility = if (mode == CenterMode.EMPTY) View.GONE else View.VISIBLE
            if (mode != CenterMode.EMPTY) messageView().text = activity.getString(mode.text)
        }
    }

    /**
     * The side panel is hidden instantly first, so only the fragment panel shows. commitNow
     * applies the replacement before returning, so hasOpenPanel sees it at once.
     */
    private fun openPanel(fragmentManager: FragmentManager, panel: Fragment, tag: String? = null) {
        sidePanel.hide(AnimationMode.INSTANT)
        childTransaction(fragmentManager, true).replace(R.id.visualization_panel_container, panel, tag).commitNow()
    }

    /**
     * Removes any fragment panel and hides the variants spinner, then shows the side panel with
     * the resolved title; openVariants shows the spinner again afterwards.
     */
    private fun openTitled(title: Int) {
        closePanelFragment(fragment.childFragmentManager)
        variantsSpinner.visibility = View.GONE
        sidePanel.show(fragment, SidePanel.Content(context.getString(title)), AnimationMode.ANIMATE)
    }

    /**
     * With no session catalog, the fixed id HOME_SCREEN_CATALOG_ID is used instead.
     */
    fun openCatalog(fragmentManager: FragmentManager) =
        openPanel(fragmentManager, CatalogFragment.newInstance(Controllers.visualization().data().session.catalog()?.id ?: "HOME_SCREEN_CATALOG_ID"))

    /**
     * The settings panel reports to the screen's fragment through its listener.
     */
    fun openSettings(fragmentManager: FragmentManager) =
        openPanel(fragmentManager, SettingsFragment().also { it.listener = fragment })

    fun openProjects(fragmentManager: FragmentManager) = openPanel(fragmentManager, ProjectsFragment())

    fun openRecap(fragmentManager: FragmentManager, recapStyle: TopBannerView.RecapStyle) = openPanel(fragmentManager, ToolRecap())

    /**
     * The panel is removed only when it is a ToolRecap, so any other panel in the container stays
     * open.
     */
    fun closeRecap(fragmentManager: FragmentManager) {
        val recap = fragmentManager.findFragmentById(R.id.visualization_panel_container)
        if (recap is ToolRecap) childTransaction(fragmentManager, false).remove(recap).commitNow()
    }

    fun openToolboxAction(fragmentManager: FragmentManager, action: ButtonBar.ButtonAction) {
        val furniture = Controllers.visualization().data().session.currentConfiguration()?.furniture()
        // Only VIDEOS with a current furniture opens a fragment panel. Any other action, or VIDEOS
        // with no furniture, shows the side panel titled with the action's enum name.
        if (action == ButtonBar.ButtonAction.VIDEOS && furniture != null) {
            openPanel(fragmentManager, ToolVideos.newInstance(furniture.id()))
        } else {
            closePanelFragment(fragmentManager)
            sidePanel.show(fragment, SidePanel.Content(action.name), AnimationMode.ANIMATE)
        }
    }

    fun openCart(fragmentManager: FragmentManager) = OpenCartAction(fragment.requireActivity())()

    fun openConfiguration(fragmentManager: FragmentManager, configuration: Configuration) =
        openPanel(fragmentManager, ChooserItems_Base.newInstance(listOf(configuration.name())), PART_CHOOSER_TAG)

    fun removeConfiguration(fragmentManager: FragmentManager, configuration: Configuration) = RemovePartChooserAction(this, fragmentManager)

    fun openCategoryChooser(fragmentManager: FragmentManager, chooser: ConfigurationViewCategoryChooser) =
        openPanel(fragmentManager, ChooserItems_Base.newInstance(chooser.items))

    /**
     * Each of these opens the titled side panel with the string resource shown.
     */
    fun openEffectResult(fragmentManager: FragmentManager, effectResult: File) = openTitled(R.string.effects)
    fun openTutorials(fragmentManager: FragmentManager) = openTitled(R.string.help)
    fun openHistory(fragmentManager: FragmentManager) = openTitled(R.string.history)
    fun openInformation(fragmentManager: FragmentManager) = openTitled(R.string.information)
    fun openShare(fragmentManager: FragmentManager) = openTitled(R.string.share)
    fun openSelection(fragmentManager: FragmentManager) = openTitled(R.string.selection)
    fun openMeasures(fragmentManager: FragmentManager) = openTitled(R.string.measures)
    fun openConfigurationDetails(fragmentManager: FragmentManager, configuration: Configuration) = openTitled(R.string.furniture_detail)
    fun addConfiguration(fragmentManager: FragmentManager, configuration: Configuration) = openTitled(R.string.products)
    fun openAlbum(fragmentManager: FragmentManager) = openTitled(R.string.album)
    fun openSummary(fragmentManager: FragmentManager) = openTitled(R.string.summary)
    fun openFavorites(fragmentManager: FragmentManager) = openTitled(R.string.drawer_bookmarks)
    fun openPhotoMode(fragmentManager: FragmentManager) = openTitled(R.string.screen_shot)

    /**
     * The variants of the current configuration, in a spinner: a selection sets its variant and
     * refreshes the top banner.
     */
    fun openVariants(fragmentManager: FragmentManager) {
        // openTitled hides the spinner first. With no current configuration the spinner stays
        // hidden and only the title shows.
        openTitled(R.string.variants)
        val configuration = Controllers.visualization().data().session.currentConfiguration() ?: return
        variantsSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, configuration.variants)
        variantsSpinner.visibility = View.VISIBLE
        val onChanged = { fragment.updateTopBanner(TopBannerView.BannerState.EXPANDED, false, null) }
        // The runnable runs in place rather than being posted; onChanged refreshes the top banner
        // as EXPANDED.
        BackgroundTaskRunnable(variantsSpinner, configuration.variants, configuration.viewFurniture, onChanged, 2).run()
    }

    fun openEffects(fragmentManager: FragmentManager) = openTitled(R.string.effects)

    private fun closePanelFragment(fragmentManager: FragmentManager): Boolean {
        // Returns false when there is nothing to remove. Removal is unanimated and committed at
        // once.
        val panel = fragmentManager.findFragmentById(R.id.visualization_panel_container) ?: return false
        childTransaction(fragmentManager, false).remove(panel).commitNow()
        return true
    }

    /**
     * The panel counts as open when either a fragment sits in the panel container or the side
     * panel has content.
     */
    fun hasOpenPanel() = fragment.childFragmentManager.findFragmentById(R.id.visualization_panel_container) != null || sidePanel.content != null

    /**
     * Closes the panel open; false when none is.
     */
    fun closeOpenedPanel(): Boolean {
        // A fragment panel is closed first, and the side panel is hidden only when no fragment was
        // there, so one call closes one layer.
        if (closePanelFragment(fragment.childFragmentManager)) return true
        if (sidePanel.content != null) {
            sidePanel.hide(AnimationMode.ANIMATE)
            return true
        }
        return false
    }

    companion object {
        private const val MENU_SHOWN_KEY = "VisualizationMenuShown"
        const val PART_CHOOSER_TAG = "PartChooserFragmentTag"
    }
}
