/*
 * Handlers for dialog buttons. Each one takes the dialog and the id of the pressed button,
 * compares that id with the DialogInterface constants, and does nothing for a button it does not
 * match. The save and create handlers both work on the project of the current session from
 * AppState and store it through the Database projects store. The create handler is also the
 * listener of the creation dialog it opens, so its onCreate runs once that dialog submits a draft.
 */
package app.ui.actions

import android.content.DialogInterface
import app.callback.DismissCallback
import app.dialog.BaseDialog
import app.dialog.ProjectCreationDialog
import app.events.EventTypes.TrackingEvent
import app.events.Tracking
import app.listener.CreationListener
import app.project.ProjectDraft
import app.state.AppState
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import storage.Database

/**
 * Tells the callback that the dialog was dismissed.
 */
class DismissAction(private val callback: DismissCallback) : () -> Unit {
    override fun invoke() {
        callback.onDismissed()
    }
}

/**
 * Save stores the session's project.
 */
object ProjectSaveAction : (BaseDialog, Int) -> Unit {
    override fun invoke(dialog: BaseDialog, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the positive button saves; a negative or neutral press leaves the project
            // unstored.
            Database.instance.projects().save(AppState.get().data().session.project)
        }
    }
}

/**
 * Save opens the project dialog on the session's project, and stores what it submits.
 */
object ProjectCreateAction : (BaseDialog, Int) -> Unit, CreationListener {
    override fun invoke(dialog: BaseDialog, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The singleton sets itself as the listener, so the draft the dialog submits comes
            // back to onCreate below.
            ProjectCreationDialog.newInstance(dialog.activity, AppState.get().data().session.project)
                .apply { setCreationListener(ProjectCreateAction) }
                .show(dialog.parentFragmentManager, "ProjectCreationDialog")
        }
    }

    override fun onCreate(draft: ProjectDraft) {
        // The draft must carry a project; a null one throws here.
        val project = draft.project!!
        // An unchanged draft skips the renaming and the tag replacement, but the project is still
        // saved below.
        if (draft.changed) {
            project.setName(draft.name)
            project.replaceUniqueTagOfCategory(draft.customerTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
            project.replaceUniqueTagOfCategory(draft.loginTag, LocalTag.ProjectTagCategory.USER_LOGIN)
        }
        Database.instance.projects().save(project)
    }
}

/**
 * Yes opens the store's page outside the app; no records a decline.
 */
object StoreFeedbackAction : (BaseDialog, Int) -> Unit {
    override fun invoke(dialog: BaseDialog, which: Int) {
        when (which) {
            // Yes needs a URL under UrlKey in the dialog's arguments; the !! throws if it is
            // missing.
            DialogInterface.BUTTON_POSITIVE ->
                ActivityActions.openExternal(dialog.requireActivity(), dialog.requireArguments().getString("UrlKey")!!)
            DialogInterface.BUTTON_NEGATIVE -> Tracking.get().track(TrackingEvent.STORE_FEEDBACK_DECLINE_COUNT, null)
        }
    }
}

/**
 * The furniture limit message only closes.
 */
object FurnitureLimitAction : (BaseDialog, Int) -> Unit {
    override fun invoke(dialog: BaseDialog, which: Int) {}
}

/**
 * The saved message only closes.
 */
object ProjectSavedAction : (BaseDialog, Int) -> Unit {
    override fun invoke(dialog: BaseDialog, which: Int) {}
}
