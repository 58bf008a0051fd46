/*
 * Declares the interfaces through which controllers drive the configurator screen and its panels.
 * Only ProjectSaveView carries code: its default onCreate turns a draft into a saved project and
 * then calls back, so an implementer supplies just onProjectSaved and requestProjectCreation.
 */
package contracts

import app.listener.CreationListener
import buttons.ButtonBar
import app.project.ProjectDraft
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import metrics.Metrics
import state.ProjectAction
import state.ProjectState
import storage.Database
import toolbox.Toolbox
import java.io.File

/**
 * The 3D configurator screen, as its controller drives it.
 */
interface VisualizationView {
    fun setToolsVisible(visible: Boolean)
    fun setArButtonVisible(visible: Boolean)
    fun showEffectResult(effectResult: File)
    fun showScreenshotator()
    fun hideScreenshotator()
    fun onSceneUpdated()
    fun onDisplayed()
    fun showMissingPriceWarning()
    fun setLoading(loading: Boolean)
    fun isInteractionLocked(): Boolean
    fun applyProjectAction(action: ProjectAction)
    fun updateToolbox(classesToUpdate: List<Toolbox.UpdateClass>, animated: Boolean)
    fun showCatalog()
    fun showTutorials()
    fun onProjectReloaded()
    fun showSettings()
    fun showHistory()
    fun showInformation()
    fun showShare()
    fun showSelection()
    fun onSceneStopped()
    fun onSceneStarted()
    fun showMeasures()
    fun loadConfiguration(configuration: Configuration)
    fun showConfigurationRemoved(configuration: Configuration)
    fun showConfigurationDetails(configuration: Configuration)
    fun showConfigurationAdded(configuration: Configuration)
    fun showCategoryChooser(chooser: ConfigurationViewCategoryChooser)
    fun setUndoAvailable(available: Boolean)
    fun clearToolboxSelection()
    fun showPointOfInformation(point: PointOfInformation)
    fun showAlbum()
    fun showSummary()
    fun resetCamera()
    fun showFavorites()
    fun onSceneLoaded()
    fun updateArButton()
    fun onSceneCleared()
    fun showPhotoMode()
    fun showProjects()
    fun showCart()
    fun showVariants()
    fun handleSceneBack(): Boolean
    fun showToolboxAction(action: ButtonBar.ButtonAction)
    fun showEffects()
}

interface MetricsView {
    fun displayMetrics(metrics: Metrics)
}

/**
 * Saves the project a creation dialog submits.
 */
interface ProjectSaveView : CreationListener {
    /**
     * onCreate calls this after the database save call returns, passing the same project instance
     * it saved.
     */
    fun onProjectSaved(project: Project)

    fun requestProjectCreation()

    /**
     * Applies the draft to its project and saves it.
     */
    override fun onCreate(draft: ProjectDraft) {
        // Throws when the draft has no project, so a draft must be built around an existing
        // project.
        val project = draft.project!!
        project.setName(draft.name)
        // Both tags are written before saving so the saved project carries them; going by its
        // name, each call keeps a single tag for its category.
        project.replaceUniqueTagOfCategory(draft.customerTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        project.replaceUniqueTagOfCategory(draft.loginTag, LocalTag.ProjectTagCategory.USER_LOGIN)
        // Saving comes after every change; if save throws, onProjectSaved is never called.
        Database.instance.projects().save(project)
        onProjectSaved(project)
    }
}

interface ProjectSendView {
    /**
     * Says which control started a send. RecapController.sendFile uses its name as the email
     * subject, for example ADD_TO_CART.
     */
    enum class Source {
        ADD_TO_CART,
        DIRECT_SEND_BUTTON_MAIN,
        DIRECT_SEND_BUTTON_SECONDARY
    }

    fun onFinalizeRequested(input: Source)
    fun sendProject(stateToSend: ProjectState, source: Source)
    /**
     * file may be null; RecapController.sendFile then sends with no attachment.
     */
    fun sendProjectFile(file: File?, source: Source)
}

interface CancellableView {
    fun cancelPendingAction(): Boolean
}

interface TutorialView {
    fun updateTutorial()
}

interface TopBannerView {
    /**
     * isCollapsed is true only for COLLAPSED; DISABLED and EXPANDED both give false, so compare
     * the state itself to tell those two apart.
     */
    enum class BannerState(val isCollapsed: Boolean) {
        DISABLED(false),
        COLLAPSED(true),
        EXPANDED(false)
    }

    enum class RecapStyle {
        BANNER,
        FULL
    }

    /**
     * topBannerRecap is nullable, so implementations must handle a banner update that comes
     * without a recap.
     */
    fun updateTopBanner(bannerState: BannerState, updateItems: Boolean, topBannerRecap: TopBannerRecap?)
    fun showRecap(recapStyle: RecapStyle)
    fun hideRecap(recapStyle: RecapStyle)
}
