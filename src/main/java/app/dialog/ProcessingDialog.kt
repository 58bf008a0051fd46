/*
 * A confirmation dialog that runs a task through a listener: it moves from START to PROCESSING,
 * and then to ERROR or RESULTS. Its texts, the processing tag and the auto-start flag come from
 * the arguments bundle. The listener's beginProcessing is called from startProcessing, either on
 * the positive click or in onStart when autoStart is set. If the dialog pauses mid-processing,
 * stopProcessing is called and the state falls back to START. state and resultMessage are public,
 * so outside code can assign an outcome and call bindViewState to show it. Both values survive
 * recreation through the saved instance state.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.views.BaseViewHolder
import app.startup.AnimationType
import app.startup.FontUtils
import app.startup.ViewAnimator
import com.talrerel.osmose.android.pergosolar.R
import state.LoadState

class ProcessingDialog : BaseDialog() {

    /**
     * States handled by the dialog:
     * - at startup, the user has to explicitly choose to start the processing or cancel the dialog
     * - then a waiting step is displayed while the processing runs
     * - this step ends either in an error, displayed with its message, or in the results
     */
    enum class State {
        ERROR,
        PROCESSING,
        RESULTS,
        START,
    }

    /**
     * beginProcessing is called only from startProcessing, and stopProcessing only from onPause
     * while the state is PROCESSING. Both receive processingTarget and the string stored under
     * BUNDLE_PROCESSING_TAG_KEY, which is null when absent.
     */
    interface ProcessingListener {
        fun beginProcessing(
            target: Any,
            tag: String?
        )

        fun stopProcessing(
            target: Any,
            tag: String?
        )
    }

    // Text of the confirm button shown with the results, the button is hidden when null
    var message: String? = null
    /**
     * Run by onNegativeClick, which serves both the confirmation's negative button and the
     * result's dismiss button. It is skipped in the ERROR state.
     */
    var negativeAction: (() -> Unit)? = null
    /**
     * Reachable only through confirmButton, which is hidden in ERROR and in RESULTS when message
     * is null.
     */
    var positiveAction: (() -> Unit)? = null
    /**
     * Restored in onCreate, with START when nothing was saved.
     */
    var state: State = State.START
    /**
     * onCreate always assigns this, with an empty string on first creation. Reading it earlier
     * throws the lateinit access exception.
     */
    lateinit var resultMessage: String

    /**
     * Label of the dismiss button in the ERROR and RESULTS states.
     */
    var dismissText = ""

    var listener: ProcessingListener? = null

    /**
     * Handed to the listener when the processing begins or stops.
     */
    var processingTarget: Any? = null

    /**
     * With the listener dropped, a later startProcessing dismisses the dialog instead of starting
     * work.
     */
    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    /**
     * Read once from the arguments; false when there are no arguments or the key is absent.
     */
    private val autoStart: Boolean by lazy { arguments?.getBoolean(BUNDLE_AUTO_START) ?: false }

    private val autoValidate: Boolean by lazy { arguments?.getBoolean(BUNDLE_AUTO_VALIDATE) ?: false }

    /**
     * Built in buildDialog and invalidated in onDestroyView, so it is tied to the current dialog
     * view.
     */
    private val viewHolder = LoadState<ViewHolder>()

    override fun buildDialog(builder: AlertDialog.Builder) {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_processing, null, false)
        // Throws if the dialog has no arguments. Any missing text key leaves the matching view
        // with null text.
        val args = requireArguments()
        viewHolder.build(view, null) { ViewHolder(it) }
        viewHolder.withView {
            confirmMessage.text = args.getString(BUNDLE_CONFIRM_MESSAGE_KEY, null)
            confirmNegative.text = args.getString(BUNDLE_NEGATIVE_BUTTON_KEY, null)
            confirmNegative.setOnClickListener { onNegativeClick() }
            confirmPositive.text = args.getString(BUNDLE_POSITIVE_BUTTON_KEY, null)
            confirmPositive.setOnClickListener { startProcessing() }
            waitingMessage.text = args.getString(BUNDLE_WAITING_MESSAGE_KEY, null)
            confirmButton.setOnClickListener { onPositiveClick() }
            // The dismiss button shares the negative path, so it runs negativeAction outside the
            // ERROR state.
            dismissButton.setOnClickListener { onNegativeClick() }
        }
        builder.setView(view)
    }

    /**
     * Supposed to be used either at startup (if waiting for a confirmation and a listener is
     * registered) or when a confirmation has been validated
     */
    private fun startProcessing() {
        // Without a listener the dialog just closes. With one, the state switches to PROCESSING
        // before beginProcessing is called and the views are redrawn afterwards. processingTarget
        // must be set, or the non-null assertion throws.
        listener?.apply {
            state = State.PROCESSING
            beginProcessing(this@ProcessingDialog.processingTarget!!, requireArguments().getString(
                    BUNDLE_PROCESSING_TAG_KEY))
            bindViewState()
        } ?: run {
            this@ProcessingDialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle or a missing key yields START.
        state = savedInstanceState?.getSerializable(BUNDLE_STATE_KEY) as State? ?: State.START
        resultMessage = savedInstanceState?.getString(BUNDLE_RESULT_MESSAGE_KEY).orEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewHolder.invalidate()
    }

    override fun onPause() {
        super.onPause()

        // Work in progress is stopped and the state is reset to START. For example, with autoStart
        // true, a pause during processing stops the work, and the next onStart calls
        // startProcessing again. Without autoStart, the confirmation step is shown again.
        if (state == State.PROCESSING) {
            listener!!.stopProcessing(processingTarget!!, requireArguments().getString(BUNDLE_PROCESSING_TAG_KEY))
            state = State.START
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(BUNDLE_STATE_KEY, state)
        outState.putString(BUNDLE_RESULT_MESSAGE_KEY, resultMessage)
    }

    override fun onStart() {
        super.onStart()

        // If the dialog is in it's default state and the autoStart is set to true,
        // next step is processing
        if (state == State.START && autoStart) {
            startProcessing()
        } else {
            bindViewState()
        }
    }

    /**
     * Runs the negative action unless an error occurred, then dismisses the dialog
     */
    private fun onNegativeClick() {
        // In the ERROR state neither action runs; the dialog only closes.
        if (state != State.ERROR) {
            negativeAction?.invoke()
        }
        this@ProcessingDialog.dismiss()
    }

    /**
     * Runs the positive action unless an error occurred, then dismisses the dialog
     */
    private fun onPositiveClick() {
        if (state != State.ERROR) {
            positiveAction?.invoke()
        }
        this@ProcessingDialog.dismiss()
    }

    // Shows the containers matching the current state
    fun bindViewState() = viewHolder.withView {

        when (state) {
            State.START -> {
                isCancelable = true
                ViewAnimator.FACTORY.create(confirmationContainer, AnimationType.ALPHA_IN).apply {
                    duration = 0L
                }.start()
                ViewAnimator.FACTORY.create(waitingContainer, AnimationType.ALPHA_OUT).apply {
                    duration = 0L
                    hideOnEnd = true
                }.start()
                ViewAnimator.FACTORY.create(resultContainer, AnimationType.ALPHA_OUT).apply {
                    duration = 0L
                    hideOnEnd = true
                }.start()
            }
            State.PROCESSING -> {
                isCancelable = false
                ViewAnimator.FACTORY.create(confirmationContainer, AnimationType.ALPHA_OUT).apply {
                    hideOnEnd = true
                }.start()
                ViewAnimator.FACTORY.create(waitingContainer, AnimationType.ALPHA_IN).start()
                ViewAnimator.FACTORY.create(resultContainer, AnimationType.ALPHA_OUT).apply {
                    hideOnEnd = true
                }.start()
            }
            State.ERROR -> {
                isCancelable = true
                // An error shows resultMessage in red and hides the confirm button, leaving only
                // the dismiss button.
                resultMessageView.text = resultMessage
                resultMessageView.setTextColor(FontUtils.getColorCompat(requireContext(),
                        R.color.red_400))
                ViewAnimator.FACTORY.create(confirmationContainer, AnimationType.ALPHA_OUT).apply {
                    hideOnEnd = true
                }.start()
                ViewAnimator.FACTORY.create(waitingContainer, AnimationType.ALPHA_OUT).apply {
                    hideOnEnd = true
                }.start()
                confirmButton.visibility = View.GONE
                dismissButton.text = dismissText
                ViewAnimator.FACTORY.create(resultContainer, AnimationType.ALPHA_IN).start()
            }
            State.RESULTS -> {
                isCancelable = true
                resultMessageView.text = resultMessage
                resultMessageView.setTextColor(FontUtils.getColorCompat(
                        requireContext(), R.color.primaryTextColor))
                ViewAnimator.FACTORY.create(confirmationContainer, AnimationType.ALPHA_OUT).apply {
                    hideOnEnd = true
                }.start()
                ViewAnimator.FACTORY.create(waitingContainer, AnimationType.ALPHA_OUT).apply {
                    hideOnEnd = true
                }.start()
                confirmButton.text = message
                // Example: with message "Open", the confirm button reads "Open" and is visible.
                // With a null message it is GONE.
                confirmButton.visibility = if (message != null) View.VISIBLE else View.GONE
                dismissButton.text = dismissText
                ViewAnimator.FACTORY.create(resultContainer, AnimationType.ALPHA_IN).start()
            }
        }
    }

    companion object {

        /**
         * Public keys that callers fill in the arguments bundle before showing the dialog.
         */
        const val BUNDLE_AUTO_START = "AutoStartKey"
        const val BUNDLE_AUTO_VALIDATE = "AutoValidateKey"
        const val BUNDLE_PROCESSING_TAG_KEY = "ProcessingIdentifierKey"
        const val BUNDLE_CONFIRM_MESSAGE_KEY = "ConfirmationMessageKey"
        const val BUNDLE_NEGATIVE_BUTTON_KEY = "ConfirmationNegativeKey"
        const val BUNDLE_POSITIVE_BUTTON_KEY = "ConfirmationPositiveKey"
        const val BUNDLE_WAITING_MESSAGE_KEY = "WaitingMessageKey"

        /**
         * Private keys used only for saving and restoring the state and the result message.
         */
        private const val BUNDLE_STATE_KEY = "CURRENT_STATE_SAVING_KEY"
        private const val BUNDLE_RESULT_MESSAGE_KEY = "RESULT_MESSAGE_SAVING_KEY"
    }

    /**
     * Each view is looked up on first access and then cached. A cast throws if an id refers to a
     * view that is not a TextView.
     */
    class ViewHolder(root: View) : BaseViewHolder(root) {
        val confirmationContainer: View by lazy { findView(R.id.dialog_processing_confirmation_container) }
        val confirmMessage: TextView by lazy { findView(R.id.dialog_processing_confirm_message) as TextView }
        val confirmNegative: TextView by lazy { findView(R.id.dialog_processing_confirm_negative) as TextView }
        val confirmPositive: TextView by lazy { findView(R.id.dialog_processing_confirm_positive) as TextView }

        val waitingContainer: View by lazy { findView(R.id.dialog_processing_waiting_container) }
        val waitingMessage: TextView by lazy { findView(R.id.dialog_processing_waiting_message) as TextView }

        val resultContainer: View by lazy { findView(R.id.dialog_processing_result_container) }
        val resultMessageView: TextView by lazy { findView(R.id.dialog_processing_result_message) as TextView }
        val confirmButton: TextView by lazy { findView(R.id.dialog_processing_result_button_confirm) as TextView }
        val dismissButton: TextView by lazy { findView(R.id.dialog_processing_result_button_dismiss) as TextView }
    }
}
