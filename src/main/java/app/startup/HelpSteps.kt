/*
 * Builds the ordered list of help steps for the 3D visualization and returns the display data for
 * one step at a time. buildStep rebuilds the whole list on each call. It starts with a few picture
 * or GIF steps that depend on the mode. Button steps read from a resource array come next,
 * filtered against the buttons the caller reports as available; if none of those survive, every
 * available button is used instead. It then resolves the title and text strings for the requested
 * index and wraps them in a StepInfo with the step's position and the list's length, while the
 * steps field keeps the list from the latest call.
 */
package app.startup

import android.content.Context
import android.util.TypedValue
import app.help.HelpManager
import buttons.ButtonBar.ButtonAction
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import common.SingletonHolder
import controllers.Controllers
import errors.ErrorBuilder
import prefs.Preferences
import java.io.Serializable

/** Builds the step by step help shown over the visualization. */
class HelpSteps {
    /**
     * Replaced on every buildStep call, so it reflects only the mode, preferences and available
     * buttons of the most recent call; StepInfo.total is read from its size.
     */
    val steps: ArrayList<HelpStep> = ArrayList()
    /**
     * Returns the step at index, or null once index is past the end, which a caller paging forward
     * can use to stop. provider is asked once per call for the buttons currently offered, and an
     * unsupported button step is skipped by moving on to the next index.
     */
    fun buildStep(context: Context, index: Int, provider: () -> List<ButtonAction>): StepInfo? {
        steps.clear()
        // The typed array must be recycled, so everything that reads it sits inside the
        // try/finally, including the path where an unknown entry throws.
        val arrayTypedSteps = context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
        try {
            when (Controllers.visualization().data().mode3d) {
            // In AR mode the leading steps are a centring step when the IS_AR_CORE_AVAILABLE
            // preference is false, plus up to three GIF steps, one per expected file actually
            // found under assets/ar_gifs; a missing file, or a null listing treated as empty, just
            // drops that step.
            Mode3d.AR -> {
                if (!Preferences.getBoolean(context, "IS_AR_CORE_AVAILABLE"))
                    steps.add(HelpStep(StepType.CENTER_PHOTO))
                if (context.resources.getBoolean(R.bool.enable_configurator_ar_help_gifs)) {
                    val assets = context.assets.list("ar_gifs")?.toList() ?: listOf()
                    val firstStepGif =
                        assets.find { it == "ar_help_1.gif" }?.let { "file:///android_asset/ar_gifs/$it" }
                    val secondStepGif =
                        assets.find { it == "ar_help_2.gif" }?.let { "file:///android_asset/ar_gifs/$it" }
                    val thirdStepGif =
                        assets.find { it == "ar_help_3.gif" }?.let { "file:///android_asset/ar_gifs/$it" }
                    if (firstStepGif != null) steps.add(
                        HelpStep(
                            StepType.GIF,
                            url = firstStepGif,
                            titleResId = R.string.help_ar_gif_1
                        )
                    )
                    if (secondStepGif != null) steps.add(
                        HelpStep(
                            StepType.GIF,
                            url = secondStepGif,
                            titleResId = R.string.help_ar_gif_2
                        )
                    )
                    if (thirdStepGif != null) steps.add(
                        HelpStep(
                            StepType.GIF,
                            url = thirdStepGif,
                            titleResId = R.string.help_ar_gif_3
                        )
                    )
                }
            }
            Mode3d.VIEWER -> {
                // Viewer mode gets a single GIF step with no url and no title, so its title falls
                // back to discover_3d further down.
                steps.add(HelpStep(StepType.GIF))
            }
            else -> {}
            }

            val availableButtons = provider()
            // Count of leading non-button steps, used below to tell whether the configuration
            // contributed any button step at all.
            val size = steps.size
            if (arrayTypedSteps.length() > 0) {
                val buffer = TypedValue()
                for (i in 0 until arrayTypedSteps.length()) {
                    arrayTypedSteps.getValue(i, buffer)
                    // Each array entry is an id resource naming a help target; project and reset
                    // each expand to two button steps, and an id not listed here aborts the build
                    // with an exception.
                    when (buffer.resourceId) {
                        R.id.fragment_visualization_help_step_cart -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.CART))
                        R.id.fragment_visualization_help_step_catalog -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.ADD_FURNITURE))
                        R.id.fragment_visualization_help_step_direct_send -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.DIRECT_SEND))
                        R.id.fragment_visualization_help_step_poic -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.POIC))
                        R.id.fragment_visualization_help_step_poii -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.POII))
                        R.id.fragment_visualization_help_step_project -> {
                            steps.add(HelpStep(StepType.BUTTON, ButtonAction.PROJECT_CREATE_ROOM))
                            steps.add(HelpStep(StepType.BUTTON, ButtonAction.PROJECT_CREATE_CAPTURE))
                        }
                        R.id.fragment_visualization_help_step_reset -> {
                            steps.add(HelpStep(StepType.BUTTON, ButtonAction.RESET))
                            steps.add(HelpStep(StepType.BUTTON, ButtonAction.RESET_AR))
                        }
                        R.id.fragment_visualization_help_step_screenshot -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.PHOTO))
                        R.id.fragment_visualization_help_step_switch360 -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.SWITCH_360))
                        R.id.fragment_visualization_help_step_switchar ->  steps.add(HelpStep(StepType.BUTTON, ButtonAction.SWITCH_AR))
                        R.id.fragment_visualization_help_step_themes -> steps.add(HelpStep(StepType.BUTTON, ButtonAction.THEMES))
                        else -> throw IllegalArgumentException("Unknow target for step by step help")
                    }
                }
                //Removal of unavalible buttons
                val iterator = steps.iterator()
                while (iterator.hasNext()) {
                    val step = iterator.next()
                    // Only BUTTON steps are filtered, so the leading centring and GIF steps stay
                    // whatever the provider returns.
                    if (step.type === StepType.BUTTON && !availableButtons.contains(step.action)) iterator.remove()
                }
            }
            // Example: in viewer mode size is 1; if the array lists only switchar and SWITCH_AR is
            // not available, the removal leaves one step, 1 <= 1, so every available button except
            // CAMERA_MODES_OPENED is appended in provider order. An empty array reaches this
            // fallback too.
            if (steps.size <= size) {
                // In case we didn't add any step from configuration, we add all available buttons
                for (action in availableButtons) {
                    when (action) {
                        ButtonAction.CAMERA_MODES_OPENED -> { }
                        else -> steps.add(HelpStep(StepType.BUTTON, action))
                    }
                }
            }
        } finally {
            arrayTypedSteps.recycle()
        }
        // Worked case: AR with the preference false and all three GIFs present gives 4 leading
        // steps. An array of cart and reset, with available buttons CART, RESET and PHOTO, adds
        // CART, RESET and RESET_AR, then RESET_AR is removed. That leaves 6 steps, so index 5 is
        // the RESET step and index 6 returns null.
        if (index > steps.size - 1) return null
        val step = steps[index]
        val title: String
        val text: String
        when (step.type) {
            StepType.BUTTON -> {
                // Several actions share one title and text pair, so distinct buttons can show
                // identical help.
                val (titleRes: Int, textRes: Int) = when (step.action) {
                    ButtonAction.ADD_FURNITURE -> R.string.tuto_catalog_title to R.string.tuto_catalog_text
                    ButtonAction.BOOKMARKS -> R.string.tuto_favorite_title to R.string.tuto_favorite_text
                    ButtonAction.CART -> R.string.help_3d_validate_project_title to R.string.help_3d_validate_project
                    ButtonAction.CONFIGURE_ACCESSORIES,
                    ButtonAction.POIC -> R.string.tuto_option_title to R.string.tuto_option_text
                    ButtonAction.CONFIGURE_SHADES,
                    ButtonAction.THEMES -> R.string.help_3d_change_shade_title to R.string.help_3d_change_shade
                    ButtonAction.DATASHEET -> R.string.furniture_detail to R.string.tuto_datasheet_text
                    ButtonAction.DRAWING_CLEAR -> R.string.delete to R.string.help_3d_delete_mask
                    ButtonAction.DRAWING_REDO -> R.string.redo to R.string.help_3d_redo
                    ButtonAction.DRAWING_UNDO -> R.string.cancel to R.string.help_3d_undo
                    ButtonAction.DRAWING_VALIDATE -> R.string.validate to R.string.help_3d_mask_validate
                    ButtonAction.CAMERA_MODES -> R.string.see_at_home to R.string.tuto_ar_text
                    ButtonAction.ERASER_CORRECTION_APPLY -> R.string.erase to R.string.help_3d_start_eraser
                    ButtonAction.ERASER_CORRECTION_CANCEL -> android.R.string.cancel to R.string.help_3d_cancel_changes
                    ButtonAction.ERASER_CORRECTION_RESET -> R.string.reset to R.string.help_3d_reset_picture
                    ButtonAction.ERASER_CORRECTION_VALIDATE,
                    ButtonAction.VERTICALITY_VALIDATE -> R.string.validate to R.string.help_3d_validate_and_save
                    ButtonAction.LINE_EDITOR_CLEAR -> R.string.help_3d_clear_lines_title to R.string.help_3d_clear_lines
                    ButtonAction.LINE_EDITOR_VALIDATE_RESULT -> R.string.validate to R.string.help_3d_validate_lines
                    ButtonAction.DIRECT_SEND -> R.string.help_3d_validate_send_title to R.string.help_3d_validate_send
                    ButtonAction.MULTI_SELECTION -> R.string.multiselection to R.string.help_3d_multiselection
                    ButtonAction.NEXT_PRODUCT -> R.string.next to R.string.help_3d_next_product
                    ButtonAction.POII -> R.string.help_3d_poii_title to R.string.help_3d_poii
                    ButtonAction.PREVIOUS_PRODUCT -> R.string.previous to R.string.help_3d_previous_product
                    ButtonAction.PRICE_TOGGLE -> R.string.price to R.string.help_3d_price_toggle
                    ButtonAction.PHOTO,
                    ButtonAction.PHOTO_SHARE -> R.string.screen_shot to R.string.help_3d_screenshot
                    ButtonAction.PROJECT_CREATE_ROOM,
                    ButtonAction.PROJECT_EDIT,
                    ButtonAction.PROJECT_CREATE_CAPTURE,
                    ButtonAction.CAPTURE_EDIT -> R.string.tuto_project_title to R.string.tuto_project_text
                    ButtonAction.PROJECT_SAVE -> R.string.tuto_project_title to R.string.tuto_project_text
                    ButtonAction.REMOVE_FURNITURE -> R.string.delete to R.string.help_3d_remove_product
                    ButtonAction.REPLACE_FURNITURE -> R.string.replace to R.string.help_3d_replace_product
                    ButtonAction.RESET,
                    ButtonAction.RESET_AR -> R.string.help_3d_center_product_title to R.string.help_3d_center_product
                    ButtonAction.SWITCH_360 -> R.string.tuto_3d_title to R.string.tuto_3d_text
                    ButtonAction.SWITCH_AR -> R.string.tuto_ar_title to R.string.help_3d_switch_ar
                    ButtonAction.VIDEOS -> R.string.help_3d_video_title to R.string.help_3d_video
                    ButtonAction.WEB -> R.string.website to R.string.help_3d_weblink
                    ButtonAction.WHITEPAGE_CANCEL -> android.R.string.cancel to R.string.help_3d_cancel_whitepage
                    ButtonAction.WHITEPAGE_OPEN_CAMERA -> R.string.help_3d_open_whitepage_title to R.string.help_3d_open_whitepage
                    ButtonAction.WHITEPAGE_TAKE_PHOTO -> R.string.help_3d_take_photo_whitepage_title to R.string.help_3d_take_photo_whitepage
                    else -> {
                        ErrorBuilder.create(
                            IllegalArgumentException("Unsupported help step : ${step.action}")
                        ).error.log()
                        // Logs the unsupported action, then recurses with the next index. The
                        // recursion rebuilds the list, so the StepInfo returned carries the later
                        // index while total still counts the skipped step. It ends with null if no
                        // supported step follows.
                        return buildStep(context, index + 1, provider)
                    }
                }
                title = StringResources.getString(context, titleRes)
                text = StringResources.getString(context, textRes)
            }
            StepType.CENTER_PHOTO,
            StepType.GIF -> {
                // Picture and GIF steps carry no body text; the title comes from the step's own
                // resource when one is set.
                title = StringResources.getString(context, step.titleResId ?: R.string.discover_3d)
                text = ""
            }
            else -> throw IllegalArgumentException("Unsuported step type : ${step.type}")
        }
        // index and total let the caller show the position, for example step 3 of 6.
        return StepInfo(step, title, text, index, steps.size)
    }

    /**
     * BUTTON steps carry an action, CENTER_PHOTO and GIF steps do not, and only the GIF steps
     * built in AR mode carry a url and a title.
     */
    enum class StepType {
        BUTTON,
        CENTER_PHOTO,
        GIF
    }

    /**
     * Immutable result of one buildStep call; title and text are already resolved strings rather
     * than resource ids.
     */
    class StepInfo(val step: HelpStep, val title: String, val text: String, val index: Int, val total: Int)

    /**
     * One entry of the help sequence; action is set only for BUTTON steps. It implements
     * Serializable, so every property added here has to be serializable as well.
     */
    class HelpStep(
        val type: StepType,
        val action: ButtonAction? = null,
        val url: String? = null,
        val titleResId: Int? = null,
    ): Serializable {
        /**
         * What the step points at: its action's button.
         */
        val target: HelpManager.Target?
            get() = action?.let { HelpManager.Target(it) }
    }

    companion object: SingletonHolder<HelpSteps>(StateFactory)
}
