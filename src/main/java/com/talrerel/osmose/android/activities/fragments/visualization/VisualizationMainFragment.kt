/*
 * Runs the main visualization screen, which registers with the visualization controller while
 * attached and is called back through the view interfaces it implements to refresh the scene, top
 * banner, toolbox, tutorial help, dialogs and child panels. Most callbacks hand their work to a
 * VisualizationMainView holder through withView, runOnViewOnUiThread, runOnViewOrDefault or
 * childFragmentOperation. reloadWithAnimation records its request in viewInitializationPending
 * when runOnViewOrDefault takes its fallback, and onResume replays the recorded request. Opening
 * settings sets a deferred flag that keeps the activity toolbox hidden until a back press or a
 * settings change clears it. Project sending maps the send source to a RecapController from the
 * activity and initializes that controller on first use.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ScreenTracker
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.startup.HelpSteps
import app.startup.ViewHelper
import app.startup.s
import app.ui.actions.ArCoreCompatibilityDialogListener
import app.ui.actions.ArStateChangeRunnable
import app.ui.actions.ModelViewFragment
import app.ui.actions.FragmentVisibilityRunnable
import app.AppComponents
import app.util.ValuePair
import buttons.ButtonBar.ButtonAction
import controllers.Controllers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import quote.Version
import chat.ChatBadge
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import contracts.CancellableView
import contracts.MetricsView
import contracts.ProjectSaveView
import contracts.ProjectSendView
import contracts.SettingsView
import contracts.TopBannerView
import contracts.TutorialView
import contracts.VisualizationView
import controllers.RecapController
import app.dialog.MessageDialog
import app.dialog.ProjectCreationDialog
import display.screenSize
import items.RecapItem
import java.io.File
import kotlin.math.max
import lists.RecyclerBinding
import metrics.Metrics
import panels.SidePanel
import prefs.Preferences
import recap.RecapBannerAdapter
import screens.ScreenHandler
import state.ProjectAction
import state.ProjectState
import toolbox.Toolbox
import app.startup.AnimationMode
import app.startup.AnimationType
import ui.SendButtons
import app.startup.ViewAnimator
import visualization.TopBarRecapView
import visualization.VisualizationMainView
import com.talrerel.osmose.android.activities.VisualizationActivity

class VisualizationMainFragment :
  BaseFragment<VisualizationMainView>(),
  VisualizationView,
  MetricsView,
  ProjectSaveView,
  ProjectSendView,
  CancellableView,
  TutorialView,
  SettingsView,
  SidePanel.Listener,
  TopBannerView,
  ScreenHandler {

  /**
   * Built in onCreate and read with !! in onCreateView and updateTopBanner, so onCreate has to run
   * before either of them.
   */
  private var recapAdapter: RecapBannerAdapter? = null
  private var pendingViewAction: (VisualizationMainView.() -> Unit)? = null
  /**
   * Holds the flag that showSettings sets, which updateToolboxVisibility reads to keep the toolbox
   * hidden.
   */
  private val deferredActionHolder = DeferredActionHolder()

  // Whether the view initialization still has to run, with the saved state to use for it
  private val viewInitializationPending = ValuePair<Boolean, Bundle?>(false, null)

  /**
   * Tracks one pending action opened by showSettings. runIfPending returns true only when the flag
   * was set on entry, and it clears the flag whether or not a view holder is available.
   */
  private inner class DeferredActionHolder {
    var pending = false

    fun runIfPending(): Boolean {
      if (pending) {
        // Both branches reset the flag, so a pending action is consumed exactly once. Only the
        // view branch also refreshes toolbox visibility.
        runOnViewWithDefault({ pending = false }) {
          pending = false
          updateToolboxVisibility()
        }
        return true
      }
      return false
    }
  }

  companion object {}


  /* Lifecycle.*/

  override fun onCreate(bundle: Bundle?) {
    super<BaseFragment>.onCreate(bundle)
    Controllers.visualization().onboarding().start()

    val activity = requireActivity()
    val point = screenSize(activity)
    // Item width is the larger of the dimension resource and one sixth of the screen width. For
    // example, a 150 px dimension on a 1080 px wide screen gives max(150, 180) = 180, and on a 720
    // px screen it gives max(150, 120) = 150.
    val recapItemSize =
      max(resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width), point.x / 6)
    recapAdapter = RecapBannerAdapter(this, recapItemSize)
  }

  override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
    // The album flag chooses between the layout with a side view and the plain layout. Both are
    // inflated without attaching to the group, and the fragment manager attaches the returned
    // view.
    val visualizationView =
      inflater.inflate(
        if (ModelConfiguration.isConfiguratorAlbumEnabled) {
          R.layout.fragment_visualization__with_sideview
        } else {
          R.layout.fragment_visualization
        },
        group,
        false
      )

    setupWithBundle(visualizationView, savedInstanceState)

    withView<VisualizationMainView> {
      (activity as VisualizationActivity).bindTopBarRecap(topBarRecap())

      closeButton.setOnClickListener { Controllers.visualization().close() }
      helpButton.setOnClickListener { Controllers.visualization().showHelp(this@VisualizationMainFragment) }
      settingsButton.setOnClickListener { Controllers.visualization().showSettings(this@VisualizationMainFragment) }
      chatButton.setOnClickListener { Controllers.visualization().openChat(this@VisualizationMainFragment) }

      noPriceWarningView().setOnClickListener { Controllers.visualization().showMissingPrices() }

      // The binding is stored in bindings before attach, and it is enabled before it attaches to
      // the recap recycler.
      RecyclerBinding.create(topBarRecap().recapRecycler, recapAdapter!!, 0).let {
        it.enabled = true
        bindings.add(it)
        it.attach()
      }

      // The first initialization waits for the next layout pass, so the view has its size when it
      // runs. INSTANT mode shows the restored screen without animating it in.
      ViewHelper.runOnNextLayout(visualizationView) { reloadWithAnimation(savedInstanceState, AnimationMode.INSTANT) }
    }
    return visualizationView
  }

  override fun onResume() {
    super.onResume()
    withView<VisualizationMainView> { this.resumeScene() }

    // Replays an initialization that reloadWithAnimation recorded earlier because it had no view
    // to run on, reusing the bundle stored with it.
    if (viewInitializationPending.first) {
      reloadWithAnimation(viewInitializationPending.second, AnimationMode.INSTANT)
    }
  }

  override fun setToolsVisible(visible: Boolean) = runOnViewOnUiThread { this.showTools(visible) }

  override fun setArButtonVisible(visible: Boolean) = runOnViewOnUiThread { this.showArButton(visible) }

  override fun updateTopBanner(
    bannerState: TopBannerView.BannerState,
    updateItems: Boolean,
    topBannerRecap: TopBannerRecap?
  ): Unit = withView<VisualizationMainView> {
    val topBar = topBarRecap()

    val adapter = recapAdapter!!
    val session = Controllers.visualization().data().session
    // A null argument means the whole project, and a non-empty selection limits the check to the
    // selected configurations. The same argument is rebuilt for price and priceAsString below, so
    // all three refer to the same set.
    val displayPrice =
      session.project.displayPrice(if (session.selectedConfigurations.isEmpty()) null else session.selectedConfigurations)
    // The banner counts as collapsible only when it is not DISABLED and a recap with at least one
    // item was passed. A null recap or an empty recap keeps it closed.
    val collapse = bannerState != TopBannerView.BannerState.DISABLED && (topBannerRecap != null && !topBannerRecap.getItems().isEmpty())
    val hasNamedProject = session.isSaved() && session.project.name().isNotEmpty()
    val hasSelection = session.selectedConfigurations.isNotEmpty()
    // A saved project with a non-empty name and no selection shows its name. Otherwise the current
    // configuration's furniture name is used, with null or blank names becoming empty. With no
    // current configuration, three selected configurations give "3 " followed by the
    // multiple-selection text, and with no selection the product-count text is formatted with the
    // number of basic configurations.
    val title = if (hasNamedProject && hasSelection.not()) {
      session.project.name()
    } else {
      val configuration = session.currentConfiguration()
      when {
        (configuration != null) -> configuration
          .furniture()
          .name()
          ?.takeIf { it.isBlank().not() }
          ?: ""
        (hasSelection) ->
          "${session.selectedConfigurations.size} ${Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE)}"
        else -> Model
          .instance()
          .text(Strings.CONFIGURATOR_N_PRODUCTS)
          .format(session.project.basicConfigurations().size)
      }
    }

    val showSummary = (topBar.summaryEnabled && session.summaryState() != ProjectState.SummaryState.HIDDEN)
    // The bar stays visible if any one of the four conditions holds, and it is hidden only when
    // there is no collapsible recap, no price, a blank title and no summary.
    topBar.setVisible(
      collapse || displayPrice || title.isNotBlank() || showSummary,
      AnimationMode.ANIMATE
    )

    // Projects with any configuration that has variants get the variants label. The label and
    // layout are rebuilt only when the type changes, so repeated banner updates avoid relayout.
    val newPriceTextType = when {
      session.project.hasConfigurationWithVariants() -> TopBarRecapView.PriceLabel.INDICATIVE_PRICE_VARIANTS
      else -> TopBarRecapView.PriceLabel.INDICATIVE_PRICE_SIMPLE
    }
    if (newPriceTextType != topBar.priceLabel) {
      topBar.priceLabel = newPriceTextType
      topBar.updatePriceLabel()
      topBar.updateLayout()
    }
    // updateBanner receives the previous displayed state and returns the new one, which is stored
    // for the next call and decides below whether the resize animates.
    topBar.bannerDisplayed =
      topBar.updateBanner(topBar.bannerDisplayed, collapse, topBar.bannerView(), topBar.showTransition, topBar.hideTransition)

    if (updateItems) {
      // Items are replaced only when the caller asks for it. A null recap clears the list, and
      // otherwise the flattened recap items are wrapped in adapter items.
      topBannerRecap?.let { adapter.setItems(RecapItem.flatten(it.getItems(), false).map { item -> adapter.Item(item) }) }
        ?: adapter.setItems(emptyList())
    }

    // The resize runs only when the requested collapse state differs from the bar's current one.
    // It animates over 300 ms if the banner is displayed and applies instantly otherwise,
    // decelerating on collapse and overshooting on expand.
    if (bannerState.isCollapsed != topBar.collapsed) {
      topBar.collapsed = bannerState.isCollapsed
      val containerResize = if (bannerState.isCollapsed) {
        AnimationType.COLLAPSE_HEIGHT
      } else {
        AnimationType.EXPAND_HEIGHT
      }
      val animType = if (topBar.bannerDisplayed) AnimationMode.ANIMATE else AnimationMode.INSTANT
      val interpolator = if (bannerState.isCollapsed) DecelerateInterpolator() else OvershootInterpolator()

      val resizeAnimator = ViewAnimator.FACTORY.create(topBar.bannerContainer, containerResize)
      resizeAnimator.interpolator = interpolator
      resizeAnimator.setMode(animType)
      resizeAnimator.duration = 300L
      resizeAnimator.start()

      // The state is copied into a local so the end callback reports the value this animation
      // started with.
      val collapsed = bannerState.isCollapsed
      val indicatorAnimator = ViewAnimator.FACTORY.create(topBar.collapseIndicator(), AnimationType.ALPHA_OUT)
      indicatorAnimator.onEnd = { topBar.onCollapseAnimationEnd(collapsed) }
      indicatorAnimator.start()
    }

    when {
      // A price is set only when the bar allows prices and the project has one to display. In
      // every other case the catalog is passed with a null price.
      topBar.priceEnabled && displayPrice ->
        topBar.setPrice(
          session.catalog(),
          session.project.price(if (session.selectedConfigurations.isEmpty()) null else session.selectedConfigurations)
        )

      else ->
        topBar.setPrice(session.catalog(), null)
    }

    val priceText = if (displayPrice) {
      session.project.priceAsString(if (session.selectedConfigurations.isEmpty()) null else session.selectedConfigurations)
    } else {
      ""
    }
    // animateChange compares the stored state with the new one before the stored flag is
    // overwritten on the next line. Swapping these two steps would make every call look like no
    // change.
    topBar.animateChange(
      topBar.priceDisplayed,
      displayPrice,
      topBar.priceContainer,
      topBar.fadeTransition,
      topBar.fadeTransition
    ) { topBar.setPriceText(priceText) }
    topBar.priceDisplayed = displayPrice

    // Configuration name title
    val newTitleDisplayed = title.isNotBlank()
    // Same pattern as the price: the title container is animated from the previous titleDisplayed
    // value and only then is the flag updated.
    topBar.animateChange(
      topBar.titleDisplayed,
      newTitleDisplayed,
      topBar.titleContainer,
      topBar.fadeTransition,
      topBar.fadeTransition
    ) { topBar.setTitle(title) }

    topBar.titleDisplayed = newTitleDisplayed

    // Price not available message
    // The warning appears only when the feature is enabled and the price availability check over
    // the basic configurations fails.
    val showNoPriceWarning = if (ModelConfiguration.isNoPriceWarningEnabled) {
      val configurations = session.project.basicConfigurations()
      ProjectRecapView.checkConfigurationsPriceAvailability(configurations).not()
    } else {
      false
    }

    // The warning fades in or out on every banner update, whatever its current visibility.
    if (showNoPriceWarning) {
      ViewAnimator.FACTORY.create(noPriceWarningView(), AnimationType.ALPHA_IN).start()
    } else {
      ViewAnimator.FACTORY.create(noPriceWarningView(), AnimationType.ALPHA_OUT).start()
    }
  }

  override fun showEffectResult(effectResult: File) = childFragmentOperation { this.openEffectResult(it, effectResult) }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    withView<VisualizationMainView> { this.saveState(outState) }
  }

  override fun showScreenshotator() =
    activityFragmentOperation { fm ->
      val activity = this@VisualizationMainFragment.activity as BaseActivity
      val fragment = ScreenshotatorFragment()
      val tag = TAG_SCREENSHOTATOR_FRAGMENT
      activity.overlayContainer().removeAllViews()
      fm
        .beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .add(activity.overlayContainer().id, fragment, tag)
        .commitNow()
      ViewAnimator.FACTORY.create(activity.overlayContainer(), AnimationType.ALPHA_IN).start()
      postOverlayVisibility(activity, true)
    }

  override fun hideScreenshotator() =
    activityFragmentOperation { fm ->
      val activity = this@VisualizationMainFragment.activity as BaseActivity
      // The lookup uses the same tag as showScreenshotator. If no fragment is found, the fade-out
      // and the visibility notices still run.
      val fragment = fm.findFragmentByTag(TAG_SCREENSHOTATOR_FRAGMENT)
      if (fragment != null) {
        fm
          .beginTransaction()
          .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
          .remove(fragment)
          .commitNow()
      }
      ViewAnimator.FACTORY.create(activity.overlayContainer(), AnimationType.ALPHA_OUT).start()
      postOverlayVisibility(activity, false)
    }

  /**
   * The 3D view pauses while the overlay shows, and the overlay controller hears of it.
   */
  private fun postOverlayVisibility(activity: BaseActivity, visible: Boolean) {
    // The 3D fragment is notified only if it is present. The overlay controller is always
    // notified, and because both runnables go to the same view's message queue they run in posting
    // order, 3D fragment first.
    childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)?.let {
      activity.overlayContainer().post(FragmentVisibilityRunnable(it, visible, 0))
    }
    activity.overlayContainer().post(FragmentVisibilityRunnable(AppComponents.session().overlayController(), visible, 1))
  }

  override fun onStop() {
    // The scene is stopped before super.onStop, mirroring onResume, which resumes it after
    // super.onResume.
    withView<VisualizationMainView> { this.stopScene() }

    super.onStop()
  }

  override fun onDestroyView() {
    withView<VisualizationMainView> { (activity as VisualizationActivity).unbindView(this) }
    super.onDestroyView()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Registration lasts from attach to detach, so controller callbacks reach this fragment only
    // while it is attached to an activity.
    Controllers.visualization().register(this)
  }

  override fun onDetach() {
    Controllers.visualization().unregister(this)
    super.onDetach()
  }

  override fun onSceneUpdated() {
    withView<VisualizationMainView> { this.refreshScene() }
  }

  override fun onFinalizeRequested(input: ProjectSendView.Source) = withView<VisualizationMainView> { sendProjectTo(input) }

  override fun createHolder(root: View) = VisualizationMainView(root, this)

  override fun displayMetrics(metrics: Metrics) {
    // When the feature flag is off, metrics are ignored entirely and no layout is inflated.
    if (!ModelConfiguration.isMetricsDisplayEnabled) return

    withView<VisualizationMainView> {
      var metricsLayout = optionalView(R.id.test_metrics_display) as ViewGroup?
      if (metricsLayout == null) {
        val inflated = layoutInflater.inflate(R.layout.configurator_metrics, root as ViewGroup, false) as ViewGroup
        metricsLayout = inflated
        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
          .apply {
            addRule(
              RelativeLayout.ALIGN_PARENT_BOTTOM
            )
            addRule(RelativeLayout.ALIGN_PARENT_START)
          }.let { (root as RelativeLayout).addView(inflated, it) }
      }

      // The bottom margin equals the size of the bottom button bar, so the metrics sit just above
      // it.
      val bottom = buttonLayout().bar(TalrerelButtonLayout.Side.BOTTOM).size
      (metricsLayout.layoutParams as RelativeLayout.LayoutParams).bottomMargin = bottom

      val column1 = metricsLayout.findViewById<TalrerelTextView>(R.id.test_metrics_column_1)
      val column2 = metricsLayout.findViewById<TalrerelTextView>(R.id.test_metrics_column_2)

      val keyBuilder = StringBuilder()
      val valueBuilder = StringBuilder()
      var isFirst = true
      // Keys and values fill two columns line by line, and an entry with both parts blank is
      // skipped. A blank value marks a header whose key is wrapped in bold tags. For example,
      // ("Scene","") and ("FPS","60") give keys "<b>Scene</b>\nFPS" and values "\n60", so the rows
      // stay aligned.
      val metricsList = metrics.entries
      @Suppress("LoopToCallChain")
      for (entry in metricsList) {
        val key = entry.key
        val value = entry.value
        if (key.isBlank() && value.isBlank()) continue
        if (isFirst.not()) {
          keyBuilder.append('\n')
          valueBuilder.append('\n')
        }
        when {
          value.isBlank() -> keyBuilder.append("<b>$key</b>")
          else -> keyBuilder.append(key)
        }
        valueBuilder.append(value)
        isFirst = false
      }

      // When no entry produced text, the panel fades out instead of showing empty columns.
      if (keyBuilder.isBlank() && valueBuilder.isBlank()) {
        ViewAnimator.FACTORY.create(metricsLayout, AnimationType.ALPHA_OUT).start()
      } else {
        column1.text = keyBuilder
        column2.text = valueBuilder
        ViewAnimator.FACTORY.create(metricsLayout, AnimationType.ALPHA_IN).start()
      }
    }
  }

  override fun onProjectSaved(project: Project) {
    (activity as VisualizationActivity).showMessage(
      message = s(R.string.sentence_success_saved),
      actionText = s(R.string.open_project),
      action = { Controllers.projects().open(project) }
    )
  }

  override fun onDisplayed() {
    notifyDisplayed()
    checkArCoreCompatibility()
  }

  private fun checkArCoreCompatibility() {
    val context = requireContext()
    // Once the popup preference is true, the check stops here. Otherwise the dialog appears only
    // when the AR support resource is enabled and the stored availability flag is false.
    if (Preferences.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) return

    val arCoreAvailable = Preferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")

    if (resources.getBoolean(R.bool.enable_arcore_support)
      && !arCoreAvailable
    ) {
      val title = s(R.string.information)
      val message = s(R.string.arcore_unsupported)
      val button = s(R.string.ok)
      val alertDialog = MessageDialog.create(title, message, button)
      // The dialog cannot be cancelled, so it is dismissed only through its button. The listener
      // receives the Dialog that requireDialog returns, not the fragment wrapper.
      alertDialog.setCancelable(false)
      val listener = ArCoreCompatibilityDialogListener(this)
      alertDialog.actionListener = { dialog, which -> listener(dialog.requireDialog(), which) }
      alertDialog.show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")
    }
  }

  override fun showMissingPriceWarning() {
    val dialog = MessageDialog.create(
      s(R.string.warning),
      s(R.string.error_no_price),
      s(R.string.ok)
    )
    // Not cancellable, so the warning has to be acknowledged through its button.
    dialog.setCancelable(false)
    dialog.show(childFragmentManager, "WARNING_DIALOG")
  }

  /**
   * Always reports false after asking the visualization controller to cancel.
   */
  override fun cancelPendingAction() = false.also { Controllers.visualization().cancel() }

  override fun onScreenRequested(screenId: Any?) =
    ("CONFIGURATOR_SCREEN_ID" == screenId)
      .also { if (it) withView<VisualizationMainView> { this.highlightConfigurator(this@VisualizationMainFragment) } }

  override fun setLoading(loading: Boolean) = runOnViewOnUiThread { this.showLoader(loading) }

  override fun onSettingsChanged() {
    // A settings change clears any pending deferred action and refreshes toolbox visibility.
    withView<VisualizationMainView> { deferredActionHolder.runIfPending() }
  }

  override fun onBackPressed(): Boolean {
    // A pending deferred action consumes the back press, and so does an open panel, which it
    // closes: one press does both. Otherwise the toolbox visibility is refreshed and the press is
    // passed on.
    val deferred = deferredActionHolder.runIfPending()
    if (handleSceneBack() || deferred) {
      return true
    }
    updateToolboxVisibility()
    return false
  }

  override fun isInteractionLocked(): Boolean {
    // A locked toolbox blocks interaction on its own. Otherwise an open panel does, and without a
    // view the answer is false.
    if (Controllers.visualization().toolbox().isLocked()) {
      return true
    }
    return runOnViewOrDefault({ false }) { this.hasOpenPanel() }
  }

  override fun applyProjectAction(action: ProjectAction) {
    Controllers.projects().apply(Controllers.visualization().data().session, action)
  }

  override fun updateToolbox(classesToUpdate: List<Toolbox.UpdateClass>, animated: Boolean) {
    withView<VisualizationMainView> { this.refreshToolbox(classesToUpdate, animated) }
  }

  override fun showCatalog() = childFragmentOperation { this.openCatalog(it) }

  override fun showTutorials() = childFragmentOperation { this.openTutorials(it) }

  override fun onProjectReloaded() {
    // Reload waits until the menu is closed, animates, and passes no saved state.
    runAfterMenuClosed({ reloadWithAnimation(null, AnimationMode.ANIMATE) }, null)
  }

  override fun showSettings() = childFragmentOperation {
    // The flag is set before the visibility update, so the toolbox is hidden while settings are
    // open. It stays hidden until runIfPending clears the flag.
    deferredActionHolder.pending = true
    updateToolboxVisibility()
    this.openSettings(it)
  }

  override fun showHistory() = childFragmentOperation { this.openHistory(it) }

  override fun showInformation() = childFragmentOperation { this.openInformation(it) }

  override fun showShare() = childFragmentOperation { this.openShare(it) }

  override fun showSelection() = childFragmentOperation { this.openSelection(it) }

  override fun showsBackButton() = false

  override fun onSceneStopped() = refresh3DState(withArProxy = false)

  override fun onSceneStarted() = refresh3DState(withArProxy = true)

  fun refresh3DState(withArProxy: Boolean) {
    // With camera mode on and the stored availability flag true, nothing is done. Otherwise the 3D
    // fragment, if present, gets a subscription keyed "3DState" that runs updateArProxy on the io
    // scheduler.
    val canReduceToSingleArMode = Controllers.visualization().data().mode3d.useCamera()
        && Preferences.getBoolean(requireContext(), "IS_AR_CORE_AVAILABLE")

    if (canReduceToSingleArMode) return

    childFragmentManager
      .findFragmentById(R.id.fragment_visualization_3d)?.run {
        subscriptions.subscribe("3DState") {
          Completable.fromAction { (this as ModelViewFragment).updateArProxy(withArProxy) }.subscribeOn(Schedulers.io()).subscribe()
        }
      }
  }

  override fun showMeasures() = childFragmentOperation { this.openMeasures(it) }

  override fun showRecap(recapStyle: TopBannerView.RecapStyle) = childFragmentOperation { this.openRecap(it, recapStyle) }

  override fun loadConfiguration(configuration: Configuration) =
    childFragmentOperation { this.openConfiguration(it, configuration) }

  override fun showConfigurationRemoved(configuration: Configuration) =
    childFragmentOperation { this.removeConfiguration(it, configuration) }

  override fun showConfigurationDetails(configuration: Configuration) =
    childFragmentOperation { this.openConfigurationDetails(it, configuration) }

  override fun showConfigurationAdded(configuration: Configuration) =
    childFragmentOperation { this.addConfiguration(it, configuration) }

  override fun showCategoryChooser(chooser: ConfigurationViewCategoryChooser) =
    childFragmentOperation { this.openCategoryChooser(it, chooser) }

  override fun setUndoAvailable(available: Boolean) = childFragmentOperation { this.updateUndo(it, available) }

  override fun clearToolboxSelection() {
    Controllers.visualization().toolbox().select(null)
  }

  override fun onContentShown(content: SidePanel.Content) {}

  override fun onContentHidden(content: SidePanel.Content) {}

  override fun showPointOfInformation(point: PointOfInformation) = childFragmentOperation {
    sidePanel().show(this@VisualizationMainFragment, SidePanel.PointOfInformationContent(point), AnimationMode.ANIMATE)
  }

  override fun showAlbum() = childFragmentOperation { this.openAlbum(it) }

  override fun showSummary() = childFragmentOperation { this.openSummary(it) }

  override fun updateTutorial() = runOnViewOnUiThread {
    val tutorialState = Controllers.visualization().data().tutorialState

    // While the tutorial is displayed, the touch intercept view is made visible and help is shown
    // with no specific step, which also skips bindHelpStep. When it is not displayed, both are
    // hidden.
    if (tutorialState.isDisplayed()) {
      touchInterceptView.visibility = View.VISIBLE
    } else {
      touchInterceptView.visibility = View.GONE
    }
    if (tutorialState.isDisplayed()) {
      ScreenTracker.track(ScreenTracker.ScreenName.CONFIGURATOR)
      showStepHelp(null)
    } else {
      hideStepHelp(null)
    }
  }

  /**
   * Shows the project creation dialog.
   */
  override fun requestProjectCreation() = activityFragmentOperation(true) { fm ->
    val dialog = ProjectCreationDialog.newInstance(
      requireContext(),
      Controllers.visualization().data().session.project
    )
    // This fragment is the dialog's creation listener, so the created project is reported back
    // here.
    dialog.setCreationListener(this@VisualizationMainFragment)
    dialog.show(fm, "VisualizationProjectCreation")
  }

  override fun resetCamera() = withView<VisualizationMainView> { this.resetSceneCamera() }

  override fun showFavorites() = childFragmentOperation { this.openFavorites(it) }

  override fun onSceneLoaded() = runOnViewOnUiThread { this.hideSceneLoader() }

  override fun updateArButton() = runOnViewOnUiThread {
    val activity = this@VisualizationMainFragment.requireActivity()
    val arState = Controllers.visualization().data().arState
    val arCoreAvailable = Preferences.getBoolean(this.context, "IS_AR_CORE_AVAILABLE")
    // The AR state change is posted to the root view, so it runs after the current frame's work,
    // with the availability flag read at call time.
    root.post(ArStateChangeRunnable(arState, this, activity, arCoreAvailable))

    // The chat badge is refreshed only when chat is enabled. Otherwise the badge is left as it is.
    if (Controllers.visualization().isChatEnabled()) {
      setChatBadge(ChatBadge.create())
    }
  }

  override fun onSceneCleared() {}

  override fun showPhotoMode() = childFragmentOperation { this.openPhotoMode(it) }

  override fun showProjects() = childFragmentOperation { this.openProjects(it) }

  override fun showCart() = childFragmentOperation { this.openCart(it) }

  override fun showVariants() = childFragmentOperation { this.openVariants(it) }

  override fun sendProject(stateToSend: ProjectState, source: ProjectSendView.Source) {
    val controller = recapController(source)
    val toolboxLoader = recapController(source).toolboxLoader()
    // The recap toolbox is loaded into the right container the first time a send needs it, before
    // the state is handed to the controller.
    if (!toolboxLoader.isLoaded()) {
      toolboxLoader.load(this, R.id.visualization_toolbox_right_container)
    }
    controller.send(stateToSend)
  }

  override fun handleSceneBack() = runOnViewOrDefault({ false }) { this.closeOpenedPanel() }

  override fun hideRecap(recapStyle: TopBannerView.RecapStyle) = childFragmentOperation { this.closeRecap(it) }

  override fun showToolboxAction(action: ButtonAction) = childFragmentOperation { this.openToolboxAction(it, action) }

  override fun showEffects() = childFragmentOperation { this.openEffects(it) }

  override fun sendProjectFile(file: File?, source: ProjectSendView.Source) = recapController(source).sendFile(file, source)

  fun recapController(source: ProjectSendView.Source?): RecapController {
    // ADD_TO_CART maps to the cart recap controller, and both direct send buttons map to the full
    // recap controller. Any other source, including null, throws IllegalArgumentException.
    val activityId = when (source) {
      ProjectSendView.Source.ADD_TO_CART -> Controllers.Type.RECAP_CART
      ProjectSendView.Source.DIRECT_SEND_BUTTON_MAIN, ProjectSendView.Source.DIRECT_SEND_BUTTON_SECONDARY ->
        Controllers.Type.RECAP_ALL
      else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
    }

    val controller = (activity as VisualizationActivity).controller(activityId) as RecapController
    // The controller comes from the activity and is initialized lazily, on the first request that
    // finds it uninitialized.
    if (!controller.isInitialized()) {
      controller.init()
    }
    return controller
  }

  fun updateToolboxVisibility() {
    withView<VisualizationMainView> {
      val noToolbox = Controllers.visualization().toolbox().mode() == Toolbox.Mode.NO_TOOLBOX
      // The activity toolbox is shown only when the toolbox mode is NO_TOOLBOX and no deferred
      // action is pending. A pending action always hides it.
      val toolboxVisible = if (!deferredActionHolder.pending) noToolbox else false
      (activity as VisualizationActivity).setToolboxVisible(toolboxVisible)
    }
  }

  fun bindHelpStep(view: View, stepDisplay: HelpSteps.StepInfo) {
    val title = view.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
    val titleDivider = view.findViewById<View>(R.id.fragment_visualization_step_help_title_divider)
    val text = view.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
    val photo = view.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
    val close = view.findViewById<View>(R.id.fragment_visualization_step_help_close)
    val progressTitle = view.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
    val progress = view.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
    val next = view.findViewById<TextView>(R.id.fragment_visualization_step_help_next)
    // BUTTON steps show the title and text and hide the photo. CENTER_PHOTO and GIF steps show the
    // title and photo and hide the text. GIF loads the step url, or a bundled drawable when the
    // url is null, and CENTER_PHOTO loads a fixed drawable. Any other type throws.
    when (stepDisplay.step.type) {
      HelpSteps.StepType.BUTTON -> {
        title.visibility = View.VISIBLE
        titleDivider.visibility = View.VISIBLE
        text.visibility = View.VISIBLE
        photo.visibility = View.GONE
        title.text = stepDisplay.title
        text.text = stepDisplay.text
      }
      HelpSteps.StepType.CENTER_PHOTO, HelpSteps.StepType.GIF -> {
        title.visibility = View.VISIBLE
        titleDivider.visibility = View.VISIBLE
        text.visibility = View.GONE
        photo.visibility = View.VISIBLE
        title.text = stepDisplay.title
        val step = stepDisplay.step
        if (step.type == HelpSteps.StepType.GIF) {
          val gifPath = step.url
          if (gifPath != null) {
            photo.set(Glide.with(this).load(gifPath))
          } else {
            photo.set(Glide.with(this).load(R.drawable.tuto_360))
          }
        } else {
          photo.set(Glide.with(this).load(R.drawable.tuto_ar))
        }
      }
      else -> throw IllegalArgumentException("Unsuported step type : " + stepDisplay.step.type)
    }
    close.setOnClickListener { Controllers.visualization().helpTutorial().finish() }
    // The step index is zero-based. Index 2 of 5 shows "3/5" with progress 3 of max 5 and a next
    // label, and index 4 shows "5/5" with the close label.
    val stepNumber = stepDisplay.index + 1
    progressTitle.text = StringBuilder(16)
      .append(s(R.string.step))
      .append(" ")
      .append(stepNumber)
      .append("/")
      .append(stepDisplay.total)
      .toString()
    progress.max = stepDisplay.total
    progress.progress = stepNumber
    next.text = s(if (stepNumber < stepDisplay.total) R.string.next else R.string.close)
    // Pressing next hides help for this step, leaving the holder to decide what follows.
    next.setOnClickListener { hideStepHelp(stepDisplay) }
  }

  private fun hideStepHelp(stepDisplay: HelpSteps.StepInfo?) {
    withView<VisualizationMainView> { this.hideStepHelp(stepDisplay) }
  }

  private fun showStepHelp(stepDisplay: HelpSteps.StepInfo?) {
    withView<VisualizationMainView> {
      // Only a non-null step is bound into the large help view before the holder shows help.
      stepDisplay?.let { bindHelpStep(container().bigHelpView, it) }
      this.showStepHelp(stepDisplay)
    }
  }

  private fun sendProjectTo(source: ProjectSendView.Source) {
    // Cart sends target the cart version, and the two direct send buttons take their targets from
    // SendButtons. Those targets are asserted non-null, so a missing target throws. Other sources
    // throw IllegalArgumentException.
    val target: Version = when (source) {
      ProjectSendView.Source.ADD_TO_CART -> Version.CART
      ProjectSendView.Source.DIRECT_SEND_BUTTON_MAIN -> SendButtons.mainTarget(requireContext())!!
      ProjectSendView.Source.DIRECT_SEND_BUTTON_SECONDARY -> SendButtons.secondaryTarget(requireContext())!!
      else -> throw IllegalArgumentException("Unsupported input : $source")
    }
    Controllers.projects().send(target, source)
  }

  private fun reloadWithAnimation(savedState: Bundle?, animationMode: AnimationMode) {
    runOnViewOrDefault(
      {
        // With no view, the request and its bundle are stored for onResume to replay. The view
        // branch clears the flag and initializes with the requested mode, and the bundle is used
        // only by that replay.
        viewInitializationPending.first = true
        viewInitializationPending.second = savedState
      }
    ) {
      viewInitializationPending.first = false
      this.initialize(animationMode)
    }
  }

  private fun runOnViewWithDefault(defaultBehavior: () -> Unit, block: VisualizationMainView.() -> Unit) {
    // Adapts a holder-receiver block to runOnViewOrDefault, and runIfPending uses it to reset its
    // flag on both paths.
    runOnViewOrDefault(defaultBehavior) { block() }
  }
}

/**
 * Shared by showScreenshotator and hideScreenshotator, so the hide path finds the fragment the
 * show path added.
 */
internal const val TAG_SCREENSHOTATOR_FRAGMENT = "ScreenshotatorFragmentTag"
