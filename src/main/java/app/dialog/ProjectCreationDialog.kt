/*
 * A non-cancelable dialog that edits a Project passed in its arguments and reports the result as a
 * ProjectDraft. setupFields fills the inputs map from the layout, and tag suggestions are
 * subscribed for the same inputs. When showOptions is set before the dialog is built, a row of
 * four buttons is added, each forwarding to selectionListener. submit builds the draft from the
 * inputs and hands it to the creation listener. newInstance packs the project and the title and
 * button texts.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.listener.CreationListener
import app.listener.SelectionListener
import app.project.ProjectDraft
import app.startup.FieldKey
import app.startup.resolveTagChange
import app.startup.setupFields
import app.startup.subscribeTagSuggestions
import app.startup.StringResources
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import views.ErrorView

class ProjectCreationDialog : BaseDialog() {

    /**
     * Filled by setupFields, keyed by field, and read back by buildProjectDraft.
     */
    val inputs = hashMapOf<FieldKey, EditText>()
    /**
     * Read only in buildDialog, so it must be set before the dialog is built.
     */
    var showOptions = false
    /**
     * Deserialized once on first use; the cast throws if the arguments lack the project.
     */
    private val project: Project by lazy {
        requireArguments().getSerializable(BUNDLE_PROJECT_KEY) as Project
    }
    private var creationListener: CreationListener? = null
    var selectionListener: SelectionListener? = null

    override fun clearListeners() {
        super.clearListeners()
        creationListener = null
    }

    override fun buildDialog(builder: AlertDialog.Builder) {
        // Back presses and outside touches cannot close this dialog.
        isCancelable = false
        val inflater = LayoutInflater.from(requireContext())
        val root = inflater.inflate(R.layout.dialog_project_creation, null, false) as ViewGroup
        setupFields(project, inputs, root, true)
        // The hosting activity must implement ErrorView, otherwise this cast throws.
        subscribeTagSuggestions(subscriptions, requireContext(), project, inputs, activity as ErrorView)
        if (showOptions) {
            val options = inflater.inflate(R.layout.project_creation_dialog_options, null, false) as ConstraintLayout
            root.addView(options)
            options.findViewById<Button>(R.id.project_creation_dialog_option_newproject)
                .apply {
                    text = StringResources.getString(requireContext(), R.string.new_word)
                    // The listener is read at click time, not at build time, so it may be assigned
                    // after the dialog is built.
                    setOnClickListener { selectionListener!!.onNewProject() }
                }
            options.findViewById<Button>(R.id.project_creation_dialog_option_duplicate)
                .apply {
                    text = StringResources.getString(requireContext(), R.string.duplicate)
                    setOnClickListener { selectionListener!!.onDuplicate() }
                }
            options.findViewById<Button>(R.id.project_creation_dialog_option_empty)
                .apply {
                    text = StringResources.getString(requireContext(), R.string.empty)
                    setOnClickListener { selectionListener!!.onEmpty() }
                }
            options.findViewById<Button>(R.id.project_creation_dialog_option_delete)
                .apply {
                    text = StringResources.getString(requireContext(), R.string.delete)
                    setOnClickListener { selectionListener!!.onDelete() }
                }
        }

        builder.setView(root)
    }

    /**
     * Always forwards the draft and returns true. creationListener must have been set through
     * setCreationListener, or the assertion throws.
     */
    override fun submit(): Boolean {
        val creationDraft = buildProjectDraft(false)
        creationListener!!.onCreate(creationDraft)
        return true
    }

    private fun buildProjectDraft(isDuplicate: Boolean): ProjectDraft {
        val creationDraft = ProjectDraft()
        creationDraft.project = project

        // Only the NAME input is handled in this loop. A text that differs from the draft's name
        // is applied with updateName and marks the draft changed.
        inputs.forEach { (field, input) ->
            when (field) {
                FieldKey.NAME -> {
                    val inputText = input.text.toString()
                    if (creationDraft.name != inputText) {
                        creationDraft.updateName(inputText)
                        creationDraft.changed = true
                    }
                }
                else -> {}
            }
        }

        // Handle Customer
        resolveTagChange(
                inputs, FieldKey.CUSTOMER, LocalTag.ProjectTagCategory.CUSTOMER_NAME, project
        ).apply {
            // first tells whether the tag changed, and second is the tag stored on the draft. The
            // OR keeps changed true once any earlier step set it.
            creationDraft.customerTag = second
            creationDraft.changed = first || creationDraft.changed
        }

        // Handle UserLogin
        resolveTagChange(
                inputs, FieldKey.LOGIN, LocalTag.ProjectTagCategory.USER_LOGIN, project
        ).apply {
            creationDraft.loginTag = second
            creationDraft.changed = first || creationDraft.changed
        }

        val newName = StringBuilder()
        newName.append(creationDraft.name)
        // The suffix is added only when duplicating with the name unchanged. For example, a
        // project named "Roof" becomes "Roof " followed by the copy_parenthesis text. submit
        // passes false, so its draft keeps the plain name.
        if (project.name() == creationDraft.name && isDuplicate) {
            newName
                .append(" ")
                .append(getString(R.string.copy_parenthesis))
        }
        creationDraft.name = newName.toString()
        return creationDraft
    }

    fun setCreationListener(listener: CreationListener) {
        this.creationListener = listener
    }

    companion object {
        private const val BUNDLE_PROJECT_KEY = "PROJECT_CREATION_PROJECT_KEY"

        /**
         * A null context leaves the title and positive text null. The destructive flag is always
         * stored as false.
         */
        fun newInstance(context: Context?, project: Project): ProjectCreationDialog {
            return ProjectCreationDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("DestructiveModeKey", false)
                    putString("TitleKey", context?.let { StringResources.getString(it, R.string.project) })
                    putString("PositiveTextKey", context?.let { StringResources.getString(it, R.string.create_project) })
                    putSerializable(BUNDLE_PROJECT_KEY, project)
                }
            }
        }
    }
}
