/*
 * Shows one project's details and lets the user edit its name, customer, login and tags, saving
 * them when the user leaves with back or up. onAttach picks the controller for the current display
 * mode and registers the fragment as its listener. Each onStart loads the project on the IO
 * dispatcher from the navigation argument's id, stores it in project, then rebuilds every view on
 * the main thread through displayProject. displayProject fills holder.editTexts, and saveProject
 * later reads those inputs back into the project. firstLoad and the project field are shared by
 * these steps across repeated displays.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import actions.QuoteLinkClickListener
import actions.RequestLinkClickListener
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import controllers.AppProjectController
import controllers.Controllers
import controllers.ProjectControllerListener
import dates.DateFormatter
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listeners.AddTagClickListener
import listeners.CustomTagBinder
import listeners.DeleteProjectClickListener
import listeners.DisplayIn3dClickListener
import metrics.Dimensions
import model.PhotoStyle
import storage.Database
import app.ui.views.BaseViewHolder
import ui.ButtonFactory
import widget.ButtonView
import widgets.InputRow
import app.startup.AnimationType
import util.AutomatographHelper
import app.startup.FontUtils
import app.startup.GlideHelper
import app.startup.GlideHelper.withThumbnail
import util.LinkLabels
import app.startup.FieldKey
import app.startup.ProjectTagSync
import app.startup.SubscriptionTopic
import app.startup.saveTag
import app.startup.setupFields
import app.startup.RoundOutlineProvider
import app.startup.ViewAnimator
import app.startup.ViewHelper

/**
 * Fragment displaying and editing a [Project].
 */
class ProjectDetailsFragment : BaseFragment<ProjectDetailsFragment.ProjectDetailsHolder>(), ProjectControllerListener {
  /**
   * GLIDE_OPTIONS is built once and used for every main project photo: fit-center, scaled by
   * FontUtils.memoryClassScale, no animation, with one drawable while loading and another when
   * loading fails.
   */
  companion object {
    /**
     * Options to load the project photo.
     */
    private val GLIDE_OPTIONS = GlideHelper.requestOptionsFor(PhotoStyle.FIT_CENTER)
        .sizeMultiplier(FontUtils.memoryClassScale)
        .dontAnimate()
        .placeholder(R.drawable.placeholder_no_photo)
        .error(R.drawable.placeholder_photo_error)
  }

  /**
   * Each view is looked up on its first access through its lazy delegate, and never again for this
   * holder.
   */
  class ProjectDetailsHolder(root: View) : BaseViewHolder(root) {
    val mainContainer: View by lazy { findView<View>(R.id.fragment_project_details_main_container) }
    val listProducts: LinearLayout by lazy { findView<LinearLayout>(R.id.fragment_project_details_list_products) }
    val photo: TalrerelImageView by lazy { findView<TalrerelImageView>(R.id.fragment_project_details_photo) }
    val inputContainer: LinearLayout by lazy { findView<LinearLayout>(R.id.fragment_project_details_input_container) }
    val buttonsContainer: ViewGroup by lazy { findView<ViewGroup>(R.id.fragment_project_details_buttons_container) }
    val tagsContainer: ViewGroup by lazy { findView<ViewGroup>(R.id.fragment_project_details_tags_container) }
    val tagsLayout: View by lazy { findView<View>(R.id.fragment_project_details_tags_layout) }
    val titleList: TextView by lazy { findView<TextView>(R.id.fragment_project_details_title_list) }
    /**
     * Filled by setupFields and by the tag input row in displayProject, keyed by FieldKey.
     * saveProject and ProjectTagSync read it back, and clear() empties it.
     */
    val editTexts = HashMap<FieldKey, EditText>()
    /**
     * Read from the resource on every access, not cached.
     */
    val isTagsEnabled: Boolean
      get() = resources.getBoolean(R.bool.enable_project_tags)

    /**
     * Left empty because the views are filled by displayProject once a project is available.
     */
    override fun onBind(savedInstanceState: Bundle?) {}
    override fun clear() {
      editTexts.clear()
    }
  }

  override fun createHolder(root: View) = ProjectDetailsHolder(root)

  /**
   * Set in onAttach and cleared in onDetach. The later uses with !! rely on the fragment being
   * attached.
   */
  private var controller: AppProjectController? = null
  var project: Project? = null
  /**
   * Both views are assigned in onCreateView, and displayProject writes to them, so displayProject
   * must not run before the view is created.
   */
  private lateinit var totalPriceTextView: TextView
  private lateinit var lastDateUpdateTextView: TextView
  /**
   * displayProject can run more than once, from onCreateView and again after each load. This flag
   * keeps the toolbar height from being added to the top padding on every call.
   */
  private var firstLoad = true

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // DRAWER mode selects PROJECTS_IN_DRAWER and any other mode selects PROJECTS_IN_ACTIVITY. If
    // the controller has another type, the cast itself throws. A null result passes the cast and
    // is rejected just below.
    val controller = mainActivity!!.controller(
        if (displayMode === BaseFragment.DisplayMode.DRAWER)
          Controllers.Type.PROJECTS_IN_DRAWER
            else
          Controllers.Type.PROJECTS_IN_ACTIVITY
    ) as AppProjectController?
    this.controller = controller
    if (controller == null) {
      throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
    }
    // Registration lets onProjectDeleted and onProjectClosed reach this fragment, and onDetach
    // removes it.
    controller.addListener(this)

    // The controller is initialized with this fragment's display mode only if it is not already
    // initialized, so attaching again does not initialize it a second time.
    if (!controller.isInitialized()) {
      controller.initialize(displayMode)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // The view is not attached to container here, since attachToRoot is false.
    val result = inflater.inflate(R.layout.fragment_project_details, container, false)
    val layoutListProductAndTags = result.findViewById<ConstraintLayout>(R.id.fragment_project_details_list_and_tags)
    // The outline gives rounded corners with the cells_rounding radius. clipToOutline must also be
    // set, or children draw past those corners.
    layoutListProductAndTags.outlineProvider = RoundOutlineProvider(
        layoutListProductAndTags.resources.getDimensionPixelOffset(R.dimen.cells_rounding).toFloat()
    )
    layoutListProductAndTags.clipToOutline = true
    totalPriceTextView = result.findViewById(R.id.fragment_project_details_total_price)
    lastDateUpdateTextView = result.findViewById(R.id.fragment_project_details_lastDateUpdate)
    setupWithBundle(result, savedInstanceState)

    withView<ProjectDetailsHolder> {
      // If a project was loaded earlier, it is shown at once. The reload started in onStart will
      // display it again.
      project?.let { project ->
        displayProject(this@ProjectDetailsFragment, this, project)
      }

      val layoutModifyEdition = findView<LinearLayout>(R.id.fragment_project_details_edition_layout)
      layoutModifyEdition.outlineProvider = RoundOutlineProvider(
          layoutModifyEdition.resources.getDimensionPixelOffset(R.dimen.cells_rounding).toFloat()
      )
      layoutModifyEdition.clipToOutline = true
    }
    return result
  }

  override fun onDetach() {
    // The listener is removed before the reference is dropped, so the controller keeps no callback
    // into a detached fragment.
    controller!!.removeListener(this)
    controller = null
    super.onDetach()
  }

  override fun onStart() {
    super.onStart()
    // Every start reloads the project from the database, so the screen shows its current stored
    // state.
    loadProjectAsync()
  }

  /**
   * Saves the edits, then returns false so the press is not reported as handled.
   */
  override fun onBackPressed(): Boolean {
    saveProject()
    return false
  }

  /**
   * Nothing is saved until project is loaded. The name is copied only if a NAME input exists,
   * customer and login go through saveTag, and the project is then passed to the controller's
   * projectSaver.
   */
  fun saveProject() {
    withView<ProjectDetailsHolder> {
      project?.let { project ->
        editTexts[FieldKey.NAME]?.let {
          project.setName(it.text.toString())
        }
        saveTag(editTexts, FieldKey.CUSTOMER, project)
        saveTag(editTexts, FieldKey.LOGIN, project)
        controller!!.projectSaver().save(project)
      }
    }

  }

  /**
   * Closes the current project whichever project the callback reports.
   */
  override fun onProjectDeleted(deletedProject: Project) {
      controller!!.closeProject()
  }

  /**
   * Saves first, then returns false through also.
   */
  override fun onUpPressed() = false.also {
    saveProject()
  }

  override fun onProjectClosed() {
    controller!!.closeProject()
  }

  override fun onLoadingChanged(loading: Boolean) {}

  /**
   * The view is rebuilt from scratch each time. Clearing the four containers first stops repeated
   * calls from duplicating buttons, inputs, tags and product rows.
   */
  private fun displayProject(fragment: ProjectDetailsFragment, holder: ProjectDetailsHolder, project: Project) {
    val inflater = fragment.layoutInflater
    holder.buttonsContainer.removeAllViews()
    holder.inputContainer.removeAllViews()
    holder.tagsContainer.removeAllViews()
    holder.listProducts.removeAllViews()


    /* Add buttons */
    holder.buttonsContainer.addView(
        ButtonFactory.createButton(
            inflater, holder.buttonsContainer,
            holder.s(R.string.display_in_3d),
            R.drawable.ic_visualization,
            DisplayIn3dClickListener(
                fragment,
                project
            )
        ).view
    )

    // The delete button is added after the 3D button, so it appears second in the container.
    holder.buttonsContainer.addView(
        ButtonFactory.createButton(
            inflater, holder.buttonsContainer,
            holder.s(R.string.delete),
            R.drawable.ic_delete,
            DeleteProjectClickListener(
                fragment,
                project
            )
        ).view
    )

    /* Update products title */
    holder.titleList.text = holder.s(R.string.products)

    /* Set padding first time for support toolbar */
    if (fragment.firstLoad) {
      // Only NORMAL mode makes room for the activity toolbar, and the other modes keep their
      // original top padding.
      var top = holder.mainContainer.paddingTop
      if (fragment.displayMode === BaseFragment.DisplayMode.NORMAL) top += fragment.mainActivity!!.toolbarHeight()
      holder.mainContainer.setPadding(
              holder.mainContainer.paddingLeft,
          top,
              holder.mainContainer.paddingRight,
              holder.mainContainer.paddingBottom
      )
    }
    // Cleared even when the padding was left unchanged, so the check happens only on the first
    // call.
    fragment.firstLoad = false

    /* Add input */
    val inputs = holder.editTexts
    // Adds the project's input rows to inputContainer and registers their EditTexts in inputs.
    setupFields(project, inputs, holder.inputContainer, false)

    // With tags enabled, the input column takes width 0 and weight 1, so it shares its row with
    // the tags by weight.
    if (holder.isTagsEnabled) {
      val layoutParams = LinearLayout.LayoutParams(
        0,
          LinearLayout.LayoutParams.WRAP_CONTENT,
          1f
      )
      holder.inputContainer.layoutParams = layoutParams
    }


    /* Load project picture */
    val photo = project.mainPhoto()
    // A project without a main photo shows the no-photo placeholder without calling Glide.
    if (photo != null) {
      holder.photo.set(
          Glide.with(fragment)
              .load(photo)
              .apply(GLIDE_OPTIONS)
              .withThumbnail()
      )
    } else {
      holder.photo.setImageResource(R.drawable.placeholder_no_photo)
    }

    /* Fill Tags */
    val shouldDisplayTags = holder.resources.getBoolean(R.bool.enable_project_tags)
    // Reads the same resource as holder.isTagsEnabled, and hides the whole tag section when it is
    // false.
    holder.tagsLayout.visibility = if (shouldDisplayTags) View.VISIBLE else View.GONE

    if (shouldDisplayTags) {
      val tagView = inflater.inflate(R.layout.item_tag_add, holder.tagsContainer, false)
      val tagAddContainer = tagView.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
      val tagAdd = InputRow.create(
          tagAddContainer,
          holder.s(R.string.keyword),
          null
      )
      // The keyword input is stored under FieldKey.TAGS so that ProjectTagSync, which receives the
      // same inputs map, can reach it.
      inputs[FieldKey.TAGS] = tagAdd.input()
      tagAddContainer.addView(tagAdd.root())
      tagView.findViewById<View>(R.id.item_tag_add).setOnClickListener(
          AddTagClickListener(
              tagAdd,
              project,
              fragment,
              holder
          )
      )

      holder.tagsContainer.addView(tagView)
      // Each CUSTOM-category tag gets its own binder, run through withView.
      project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM).forEach {
        fragment.withView(CustomTagBinder(inflater, it, project))
      }
    }

    // Subscribe to tag suggestions
    fragment.subscriptions.subscribe(
        SubscriptionTopic.TAGS_SUGGESTIONS,
        ProjectTagSync(
            holder.context,
            project,
            inputs,
        fragment.mainActivity!!
        )
    )

    /* animate */
    ViewAnimator.FACTORY.create(holder.mainContainer, AnimationType.ALPHA_IN).apply {
      // The main container fades in over 500 ms each time the project is displayed.
      this.duration = 500
      start()
    }


    /* Init panel automatographs */
    fun initPanelAutomatographic(): LinearLayout? {
      // Reads fragment.project rather than the parameter. Returns a button row only when
      // AutomatographHelper is available and at least one of the two links exists, otherwise null.
      val currentProject = fragment.project

      if (currentProject != null && AutomatographHelper.isAvailable(fragment.requireContext())) {
        val automatographRequestLink =
            AutomatographHelper
              .requestLink(fragment.requireContext())
        val automatographQuoteLink =
            AutomatographHelper
              .quoteLink(fragment.requireContext())

        if (automatographRequestLink != null || automatographQuoteLink != null) {
          val layoutAutomatographButtons = LinearLayout(fragment.requireContext())
          val layoutParams = LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          ).apply {
            bottomMargin = Dimensions.convert(fragment.requireContext(), 1, 15f).toInt()
          }

          layoutAutomatographButtons.gravity = Gravity.END
          // Each button has weight 1. On a large screen outside the drawer, weightSum 3 with two
          // buttons gives them two thirds of the width, and gravity END pushes them right.
          // Elsewhere weightSum 2 lets two buttons fill the row, or one button take half.
          layoutAutomatographButtons.weightSum = (if (fragment.isLargeScreen() && !fragment.isInDrawer) 3 else 2).toFloat()
          layoutAutomatographButtons.orientation = LinearLayout.HORIZONTAL
          layoutAutomatographButtons.layoutParams = layoutParams
          // The same params object is given to both buttons, so they get equal weight and margins.
          // marginEnd is 10dp converted with the display metrics.
          val layoutParamsButton = LinearLayout.LayoutParams(
                  0,
                  LinearLayout.LayoutParams.WRAP_CONTENT, 1.toFloat()
          ).apply {
            marginStart = Dimensions.convert(fragment.requireContext(), 1, 10f).toInt()
            marginEnd = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10f, fragment.requireContext().resources.displayMetrics
            ).toInt()
          }

          if (automatographRequestLink != null) {
            val buttonAutomatographRequest = TalrerelButton(fragment.requireContext())
            buttonAutomatographRequest.layoutParams = layoutParamsButton
            buttonAutomatographRequest.text = LinkLabels.labelFor(
                    fragment.requireContext(),
              automatographRequestLink,
                    LinkLabels.Action.SEND
            )
            buttonAutomatographRequest.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
              fragment.requireContext().resources.getDimensionPixelOffset(R.dimen.text_smaller).toFloat()
            )
            buttonAutomatographRequest.setOnClickListener(
              RequestLinkClickListener(
                        fragment, currentProject, 6
                )
            )
            // Both buttons get the same neutral themable rounded style and the same smaller text
            // size.
            ViewHelper.applyStyles(buttonAutomatographRequest, ButtonView.ButtonType.THEMABLE_NEUTRAL, ButtonView.ButtonShape.ROUNDED)
            layoutAutomatographButtons.addView(buttonAutomatographRequest)
          }

          if (automatographQuoteLink != null) {

            val buttonAutomatographQuote = TalrerelButton(fragment.requireContext())
            buttonAutomatographQuote.layoutParams = layoutParamsButton
            buttonAutomatographQuote.text = LinkLabels.labelFor(
                    fragment.requireContext(),
              automatographQuoteLink,
                    LinkLabels.Action.SEND
            )
            buttonAutomatographQuote.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    fragment.requireContext().resources.getDimensionPixelOffset(R.dimen.text_smaller).toFloat()
            )
            buttonAutomatographQuote.setOnClickListener(
              QuoteLinkClickListener(
                    fragment, currentProject, 5
                )
            )
            ViewHelper.applyStyles(buttonAutomatographQuote, ButtonView.ButtonType.THEMABLE_NEUTRAL, ButtonView.ButtonShape.ROUNDED)
            layoutAutomatographButtons.addView(buttonAutomatographQuote)
          }
          return layoutAutomatographButtons

        }
      }
      return null
    }


    /* Add list product */
    val listProductsLayout = LinearLayout(fragment.requireContext())
    val inflaterProduct = LayoutInflater.from(fragment.requireContext())
    listProductsLayout.removeAllViews()
    listProductsLayout.orientation = LinearLayout.VERTICAL

    // When there is an automatograph panel, it is added first, above every product row.
    initPanelAutomatographic()?.let { listProductsLayout.addView(it) }

    // One row per basic configuration. A missing reference or price is set to GONE rather than
    // left empty, so it takes no space.
    for (basicConfiguration in project.basicConfigurations()) {
      val view = inflaterProduct.inflate(
          R.layout.product_item_project, listProductsLayout, false
      )

      // Update reference
      val productReference = view.findViewById<TextView>(R.id.product_item_project_reference)
      val reference = basicConfiguration.reference()
      if (reference == null) {
        productReference.visibility = View.GONE
      } else {
        productReference.visibility = View.VISIBLE
        productReference.text = reference
      }

      // Update price
      val productPrice = view.findViewById<TextView>(R.id.product_item_project_price)
      val price = basicConfiguration.priceAsString()
      if (price == null) {
        productPrice.visibility = View.GONE
      } else {
        productPrice.visibility = View.VISIBLE
        productPrice.text = price
      }

      // Update name
      val productName = view.findViewById<TalrerelTextView>(R.id.product_item_project_name)
      productName.text = basicConfiguration.name()

      // Update photo
      val photo = basicConfiguration.mainPhoto()
      val productPhoto = view.findViewById<TalrerelImageView>(R.id.product_item_project_image)
      // Product photos are center-cropped with a thumbnail, and fall back to the no-photo
      // placeholder when absent. Their corners are clipped to the button_slightly_rounded_radius
      // dimension.
      if (photo != null) {
        productPhoto.set(
            Glide.with(fragment).load(photo).centerCrop().withThumbnail()
        )
      } else {
        productPhoto.setImageResource(R.drawable.placeholder_no_photo)
      }
      productPhoto.outlineProvider = RoundOutlineProvider(
          fragment.resources.getDimensionPixelOffset(R.dimen.button_slightly_rounded_radius).toFloat()
      )
      productPhoto.clipToOutline = true

      // Add view
      listProductsLayout.addView(view)
    }
    holder.listProducts.addView(listProductsLayout)

    /* Update project price */
    val displayPrice = project.displayPrice()
    // When displayPrice is false the total is hidden and its text set to null.
    fragment.totalPriceTextView.visibility = if (displayPrice) View.VISIBLE else View.GONE
    fragment.totalPriceTextView.text = if (displayPrice) project.priceAsString() else null

    /* Update last date update */
    fragment.lastDateUpdateTextView.text = DateFormatter.formatDate(project.getLastUpdateDate())

  }

  /**
   * Load Project
   */
  private fun loadProjectAsync() {
    // Runs on the IO dispatcher as the job named PROJECT_LOADING. A missing navigation item or
    // project id ends the job silently. An id not found in the database makes the !! throw, and
    // the catch then hides the loading view.
    jobs.launch("PROJECT_LOADING", Dispatchers.IO) {
      try {
        val navigationItem = requireArguments().getParcelable<ProjectNavigationItem>("NAVIGATION_ITEM_KEY")
          ?: return@launch
        val projectId = navigationItem.projectId ?: return@launch
        val loadedProject = Database.instance.projects().byId(projectId)!!
        // The field is assigned on the IO thread, before the switch to Main, so displayProject and
        // initPanelAutomatographic see the loaded project.
        project = loadedProject
        withContext(Dispatchers.Main) {
          withView<ProjectDetailsHolder> {
            displayProject(this@ProjectDetailsFragment, this, loadedProject)
          }
        }
      } catch (e: Throwable) {
        // On failure, hide the controller's loading view
        withContext(Dispatchers.Main) {
          // Safe calls, because the controller may already be null if the fragment detached while
          // loading.
          controller?.data()?.loadingView?.show(false)
        }
      }
    }
  }
}
