/*
 * Base for dialog fragments that read their title and button texts from the arguments and report
 * button clicks through actionListener.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import subscriptions.Subscriptions

/**
 * A dialog built from its arguments: a title (TitleKey) and up to three buttons (PositiveTextKey,
 * NegativeTextKey, NeutralTextKey); subclasses add their content in buildDialog.
 */
abstract class BaseDialog : AppCompatDialogFragment() {
    /**
     * Told the button clicked.
     */
    var actionListener: ((BaseDialog, Int) -> Unit)? = null

    /**
     * Run when the dialog is dismissed.
     */
    var dismissAction: (() -> Unit)? = null

    val subscriptions = Subscriptions()

    abstract fun buildDialog(builder: AlertDialog.Builder)

    /**
     * Runs on the positive button; true closes the dialog.
     */
    open fun submit() = true

    open fun clearListeners() {
        actionListener = null
        dismissAction = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        val builder = AlertDialog.Builder(requireContext())
        args.getString("TitleKey")?.let { builder.setTitle(it) }
        val positive = args.getString("PositiveTextKey")
        // The positive button gets no handler here because AlertDialog would dismiss on any click;
        // its click listener is replaced once the dialog shows.
        positive?.let { builder.setPositiveButton(it, null) }
        args.getString("NegativeTextKey")?.let { builder.setNegativeButton(it) { _, which -> actionListener?.invoke(this, which) } }
        args.getString("NeutralTextKey")?.let { builder.setNeutralButton(it) { _, which -> actionListener?.invoke(this, which) } }
        // Runs after the argument buttons are set, so a subclass may set its own buttons over
        // them.
        buildDialog(builder)
        val dialog = builder.create()
        if (positive != null) {
            dialog.setOnShowListener {
                // Because this listener replaces the button's click handling after show, submit
                // returning false keeps the dialog open; on true the listener hears
                // BUTTON_POSITIVE before the dialog is dismissed.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    if (submit()) {
                        actionListener?.invoke(this, DialogInterface.BUTTON_POSITIVE)
                        dismiss()
                    }
                }
            }
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction?.invoke()
    }

    /**
     * Subscriptions are cleared and listeners dropped before destruction, so the dialog stops
     * holding the host's callbacks.
     */
    override fun onDestroy() {
        subscriptions.clear()
        clearListeners()
        super.onDestroy()
    }
}
