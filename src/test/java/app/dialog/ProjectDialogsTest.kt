/*
 * Robolectric tests for project dialogs on a set-up HomeActivityPortrait: project creation,
 * processing, and the release and reset actions. Dialogs are shown on the home activity's fragment
 * manager, and the main looper is idled after showing or clicking, so queued transactions and
 * posted work finish before the asserts. The creation listener collects drafts into a list, and
 * the processing listener records begin and stop calls as strings; the tests assert on those
 * lists.
 */
package app.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.listener.CreationListener
import app.listener.SelectionListener
import app.project.ProjectDraft
import app.startup.FieldKey
import app.startup.ReleaseAction
import app.startup.ResetActivityAction
import com.talrerel.osmose.android.activities.HomeActivityPortrait
import com.talrerel.osmose.android.activities.LauncherActivity
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import errors.ErrorBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProjectDialogsTest {
    private val controller = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup()
    private val home get() = controller.get()

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Shows the dialog under the tag "tested" and returns it, so calls can chain.
     */
    private fun <T : BaseDialog> T.shownOnHome(): T {
        show(home.supportFragmentManager, "tested")
        idle()
        return this
    }

    /**
     * dialog!! throws if the dialog has not been created yet.
     */
    private fun BaseDialog.view(id: Int): View = dialog!!.findViewById(id)

    private fun BaseDialog.click(id: Int) {
        view(id).performClick()
        idle()
    }

    /**
     * Each call builds a fresh dialog with its own draft list, starting from a project named
     * Terrace.
     */
    private fun creation(showOptions: Boolean = false): Pair<ProjectCreationDialog, ArrayList<ProjectDraft>> {
        val drafts = ArrayList<ProjectDraft>()
        val dialog = ProjectCreationDialog.newInstance(home, Project("Terrace")).apply {
            this.showOptions = showOptions
            setCreationListener(object : CreationListener {
                override fun onCreate(draft: ProjectDraft) {
                    drafts.add(draft)
                }
            })
        }.shownOnHome()
        return dialog to drafts
    }

    @Test
    fun theProjectDialogHandsOnTheDraft() {
        // The name field starts with the project's name. Editing it gives a draft marked changed,
        // while confirming an untouched field gives changed false.
        val (dialog, drafts) = creation()
        assertFalse(dialog.isCancelable)
        assertEquals("Project", dialog.requireArguments().getString("TitleKey"))
        assertEquals("Create project", (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Terrace", dialog.inputs.getValue(FieldKey.NAME).text.toString())
        dialog.inputs.getValue(FieldKey.NAME).setText("Garden")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Garden", drafts.single().name)
        assertTrue(drafts.single().changed)

        val (unedited, uneditedDrafts) = creation()
        (unedited.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(uneditedDrafts.single().changed)
    }

    @Test
    fun theProjectDialogOptionsCallTheSelectionListener() {
        val picked = ArrayList<String>()
        val (dialog, _) = creation(showOptions = true)
        // The listener is set after the dialog is showing, and the option click still reaches it.
        dialog.selectionListener = object : SelectionListener {
            override fun onNewProject() { picked.add("new") }
            override fun onDuplicate() { picked.add("duplicate") }
            override fun onEmpty() { picked.add("empty") }
            override fun onDelete() { picked.add("delete") }
        }
        // Only the duplicate option is clicked, so exactly one entry is expected.
        dialog.click(R.id.project_creation_dialog_option_duplicate)
        assertEquals(listOf("duplicate"), picked)
    }

    private class RecordingListener : ProcessingDialog.ProcessingListener {
        val calls = ArrayList<String>()

        /**
         * Recorded as the target, then the tag.
         */
        override fun beginProcessing(target: Any, tag: String?) {
            calls.add("begin $target $tag")
        }

        override fun stopProcessing(target: Any, tag: String?) {
            calls.add("stop $target $tag")
        }
    }

    /**
     * The arguments set the tag to send and the auto-start flag. processingTarget is project, so
     * the recorded calls read "begin project send".
     */
    private fun processing(autoStart: Boolean = false, listener: ProcessingDialog.ProcessingListener? = RecordingListener()) =
        ProcessingDialog().apply {
            arguments = bundleOf(ProcessingDialog.BUNDLE_PROCESSING_TAG_KEY to "send", ProcessingDialog.BUNDLE_AUTO_START to autoStart)
            this.listener = listener
            processingTarget = "project"
        }.shownOnHome()

    @Test
    fun processingRunsFromConfirmationToResults() {
        val dialog = processing()
        var positive = 0
        dialog.positiveAction = { positive++ }
        dialog.click(R.id.dialog_processing_confirm_positive)
        // Confirming begins processing once, and the dialog becomes non-cancelable.
        assertEquals(listOf("begin project send"), (dialog.listener as RecordingListener).calls)
        assertEquals(ProcessingDialog.State.PROCESSING, dialog.state)
        assertFalse(dialog.isCancelable)

        // State and texts are set directly, and bindViewState reapplies them without real
        // processing.
        dialog.state = ProcessingDialog.State.RESULTS
        dialog.resultMessage = "Sent"
        dialog.message = "Open"
        dialog.bindViewState()
        assertEquals("Open", (dialog.view(R.id.dialog_processing_result_button_confirm) as Button).text)
        dialog.click(R.id.dialog_processing_result_button_confirm)
        assertEquals(1, positive)
        // The confirm button runs positiveAction once and dismisses the dialog.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun processingErrorsOnlyDismiss() {
        val dialog = processing()
        var negative = 0
        dialog.negativeAction = { negative++ }
        dialog.state = ProcessingDialog.State.ERROR
        dialog.resultMessage = "Failed"
        dialog.bindViewState()
        // In ERROR the confirm button is GONE, and dismissing does not run negativeAction.
        assertEquals(View.GONE, dialog.view(R.id.dialog_processing_result_button_confirm).visibility)
        dialog.click(R.id.dialog_processing_result_button_dismiss)
        assertEquals(0, negative)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun processingStopsOnPauseAndStartsByItself() {
        val dialog = processing()
        dialog.click(R.id.dialog_processing_confirm_positive)
        // Pausing the activity stops the running process, and the dialog goes back to START.
        controller.pause()
        assertEquals(listOf("begin project send", "stop project send"), (dialog.listener as RecordingListener).calls)
        assertEquals(ProcessingDialog.State.START, dialog.state)
        controller.resume()

        val auto = processing(autoStart = true)
        // With auto start, the dialog enters PROCESSING on show, without a click.
        assertEquals(ProcessingDialog.State.PROCESSING, auto.state)

        // With no listener, confirming dismisses the dialog.
        val alone = processing(listener = null)
        alone.click(R.id.dialog_processing_confirm_positive)
        assertFalse(alone.isAdded)
    }

    @Test
    fun releaseShowsTheErrorAndResetRestartsTheApp() {
        // ReleaseAction shows the error's message as a toast.
        ReleaseAction()(ErrorBuilder.factory.of(IllegalStateException("Sync failed")).error)
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast())

        ResetActivityAction(home)()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        // The restart intent starts LauncherActivity in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }
}
