/*
 * Queued task that builds and shows one dialog for a DialogTypes value, run by
 * OsmoseScreenFragment's ordered-event queue on the main thread. Nothing happens unless the
 * overlay is attached. The AR-help loading type is either turned into a plain loading dialog or
 * handed to ShowArHelp on the overlay container. Otherwise one branch per type picks the dialog,
 * whether it can be cancelled and whether the callback goes through toWeak(). The shared tail then
 * applies these and commits the dialog at once.
 */
package app.home

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.callback.DismissCallback
import app.dialog.BaseDialog
import app.dialog.ConfirmDialog
import app.dialog.MessageDialog
import app.dialog.ProgressDialog
import app.dialog.RatingDialog
import app.dialog.StoreFeedbackDialog
import app.startup.StringResources
import app.types.DialogTypes
import app.types.DialogTypes.DialogType.*
import app.ui.actions.DismissAction
import app.ui.actions.FurnitureLimitAction
import app.ui.actions.ProjectCreateAction
import app.ui.actions.ProjectSaveAction
import app.ui.actions.ProjectSavedAction
import app.ui.actions.StoreFeedbackAction
import com.talrerel.osmose.android.pergosolar.R
import prefs.Preferences

class ShowDialogForType(
    private val owner: OsmoseScreenFragment,
    private val dialogType: DialogTypes.DialogType,
    private val callback: DismissCallback?,
) : Function0<Unit> {
    /**
     * Reads attached, content and the activity from the owner's overlayState and activity at run
     * time, not when the task was queued.
     */
    override fun invoke() {
        with(owner.overlayState) {
            // Throws if the fragment has no activity, which attachActivity sets.
            val activity = owner.activity!!
            val fragmentManager: FragmentManager = activity.supportFragmentManager

            // Local copies, because type may be rewritten below and callback may be replaced by
            // its toWeak() form.
            var type = dialogType
            var callback = this@ShowDialogForType.callback

            // When the overlay is not attached, for example after clearOverlayState, the request
            // is dropped and the callback is never attached.
            if (attached) {
                // With IS_AR_CORE_AVAILABLE true, LOADING_WITH_AR_HELP becomes LOADING and gets
                // the loading progress dialog; with it false, the next when posts ShowArHelp
                // instead.
                if (type === LOADING_WITH_AR_HELP &&
                    Preferences.getBoolean(activity, "IS_AR_CORE_AVAILABLE")) {
                    type = LOADING
                }
                when (type) {
                    LOADING_WITH_AR_HELP -> {
                        // Shown from the overlay container instead of as a dialog
                        content.container!!.post(ShowArHelp(this, activity))
                        // Returning here skips the dialog setup, so the callback is not used for
                        // the AR-help path.
                        return
                    }
                    else -> {
                    }
                }
                val dialog: BaseDialog
                val useWeakCallback: Boolean
                val cancelable: Boolean
                // Kotlin needs all three vals assigned in every branch. Types not listed,
                // including LOADING_WITH_AR_HELP if it were ever to get here, end in
                // IllegalArgumentException.
                when (type) {
                    // Progress dialogs (CAPTURE, LOADING, PROCESSING, SAVING, SCREENSHOT,
                    // WHITE_PAGE_PHOTO) all keep the callback as is and cannot be cancelled.
                    CAPTURE -> {
                        dialog = ProgressDialog.create(
                            StringResources.getString(activity, R.string.screen_shot),
                            StringResources.getString(activity, R.string.please_wait),
                        )
                        useWeakCallback = false
                        cancelable = false
                    }
                    LOADING -> {
                        dialog = ProgressDialog.create(
                            StringResources.getString(activity, R.string.loading),
                            StringResources.getString(activity, R.string.please_wait),
                        )

                        useWeakCallback = false
                        cancelable = false
                    }
                    // Message and confirm dialogs are cancelable, and their callback goes through
                    // toWeak().
                    MAXIMUM_CONFIG_REACHED -> {
                        dialog = MessageDialog.create(
                            StringResources.getString(activity, R.string.warning),
                            StringResources.getString(activity, R.string.sentence_furniture_limit),
                            StringResources.getString(activity, android.R.string.ok),
                        ).apply { actionListener = FurnitureLimitAction }
                        useWeakCallback = true
                        cancelable = true
                    }
                    // Unlike the other message dialogs, no actionListener is set, so only the
                    // dismiss callback reacts.
                    PRICE_DETAILS -> {
                        dialog = MessageDialog.create(
                            StringResources.getString(activity, R.string.price),
                            StringResources.getString(activity, R.string.sentence_price_info),
                            StringResources.getString(activity, android.R.string.ok),
                        )
                        useWeakCallback = true
                        cancelable = true
                    }
                    PROCESSING -> {
                        dialog = ProgressDialog.create(
                            StringResources.getString(activity, R.string.processing),
                            StringResources.getString(activity, R.string.please_wait),
                        )
                        useWeakCallback = false
                        cancelable = false
                    }
                    // Cancelling is offered only through the dialog's own cancel action, because
                    // isCancelable is still set to false below.
                    PROCESSING_CANCELABLE -> {
                        dialog = ProgressDialog.createCancelable(
                            title = StringResources.getString(activity, R.string.processing),
                            content = StringResources.getString(activity, R.string.please_wait),
                            actionCancel = true,
                        )
                        useWeakCallback = false
                        cancelable = false
                    }
                    // The two project confirm dialogs differ only in their message and their
                    // action listener.
                    PROJECT_NEEDS_CREATION -> {
                        dialog = ConfirmDialog.create(
                            showNeverAgainText = false,
                            StringResources.getString(activity, R.string.project),
                            StringResources.getString(activity, R.string.sentence_project_needs_creation),
                            StringResources.getString(activity, R.string.save),
                            StringResources.getString(activity, R.string.close),
                        ).apply { actionListener = ProjectCreateAction }
                        useWeakCallback = true
                        cancelable = true
                    }
                    PROJECT_NEEDS_SAVING -> {
                        dialog = ConfirmDialog.create(
                            showNeverAgainText = false,
                            StringResources.getString(activity, R.string.project),
                            StringResources.getString(activity, R.string.sentence_project_needs_saving),
                            StringResources.getString(activity, R.string.save),
                            StringResources.getString(activity, R.string.close),
                        ).apply { actionListener = ProjectSaveAction }
                        useWeakCallback = true
                        cancelable = true
                    }
                    PROJECT_SAVED -> {
                        dialog = MessageDialog.create(
                            StringResources.getString(activity, R.string.project),
                            StringResources.getString(activity, R.string.sentence_success_saved),
                            StringResources.getString(activity, android.R.string.ok),
                        ).apply { actionListener = ProjectSavedAction }
                        useWeakCallback = true
                        cancelable = true
                    }
                    // The rating dialog is configured through its arguments bundle, with the
                    // cancel button turned off.
                    RATING -> {
                        dialog = RatingDialog().apply {
                            arguments = Bundle().apply { putBoolean("CancelButtonKey", false) }
                        }
                        useWeakCallback = false
                        cancelable = false
                    }
                    SAVING -> {
                        dialog = ProgressDialog.create(
                            StringResources.getString(activity, R.string.saving),
                            StringResources.getString(activity, R.string.please_wait),
                        )
                        useWeakCallback = false
                        cancelable = false
                    }
                    SCREENSHOT -> {
                        dialog = ProgressDialog.create(
                            StringResources.getString(activity, R.string.saving_picture),
                            StringResources.getString(activity, R.string.please_wait),
                        )
                        useWeakCallback = false
                        cancelable = false
                    }
                    // All strings are resolved up front and passed as Fragment arguments under
                    // fixed keys, so the dialog gets its text from its arguments.
                    STORE_FEEDBACK -> {
                        val title = StringResources.getString(activity, R.string.website_in_menu)
                        val confirmationMessage = StringResources.getString(activity, R.string.sentence_store_feedback_message)
                        val positiveText = StringResources.getString(activity, R.string.yes)
                        val negativeText = StringResources.getString(activity, R.string.no)
                        val neutralText = StringResources.getString(activity, R.string.sentence_change_customer)
                        val url = StringResources.getString(activity, R.string.web_link)
                        val finalButtonText = StringResources.getString(activity, R.string.exit)
                        dialog = StoreFeedbackDialog().apply {
                            arguments = Bundle().apply {
                                putString("TitleKey", title)
                                putString("ConfirmationMessageKey", confirmationMessage)
                                putString("PositiveTextKey", positiveText)
                                putString("NegativeTextKey", negativeText)
                                putString("NeutralTextKey", neutralText)
                                putString("UrlKey", url)
                                putString("FinalButtonTextKey", finalButtonText)
                                putBoolean("NeedsConfirmationKey", true)
                            }
                        }.apply {
                            actionListener = StoreFeedbackAction
                        }
                        useWeakCallback = false
                        cancelable = false
                    }
                    // Uses the same strings as SCREENSHOT.
                    WHITE_PAGE_PHOTO -> {
                        dialog = ProgressDialog.create(
                            StringResources.getString(activity, R.string.saving_picture),
                            StringResources.getString(activity, R.string.please_wait),
                        )
                        useWeakCallback = false
                        cancelable = false
                    }
                    else -> throw IllegalArgumentException("Unsupported dialog type : $type")
                }
                // isCancelable decides whether back press or an outside tap can dismiss the
                // dialog.
                dialog.isCancelable = cancelable
                // For example, PROJECT_SAVED sets useWeakCallback to true, so callback.toWeak() is
                // used; LOADING keeps the original callback.
                callback = when (useWeakCallback) {
                    true -> callback.toWeak()
                    else -> callback
                }
                // With a null callback, no dismissAction is set.
                callback?.let { dialog.dismissAction = DismissAction(it) }
                dialog.show(fragmentManager, tagFor(type))
                // Runs the pending show transaction right away, so the dialog is added under its
                // tag before invoke returns.
                fragmentManager.executePendingTransactions()
            }
        }
    }
}
