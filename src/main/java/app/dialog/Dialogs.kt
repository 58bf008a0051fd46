/*
 * Concrete dialogs built on BaseDialog. Each companion factory puts its texts into the arguments
 * under the keys that BaseDialog and buildDialog read. RatingDialog and StoreFeedbackDialog read
 * their arguments but define no factory.
 */
package app.dialog

import android.view.LayoutInflater
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.events.EventTypes.TrackingEvent
import app.events.Tracking
import com.talrerel.osmose.android.pergosolar.R

/**
 * A question with a confirm and a cancel button.
 */
class ConfirmDialog : BaseDialog() {
    override fun buildDialog(builder: AlertDialog.Builder) {
        builder.setMessage(requireArguments().getString("MessageKey"))
    }

    companion object {
        fun create(showNeverAgainText: Boolean, title: String, message: String, positive: String, negative: String? = null) =
            ConfirmDialog().apply {
                // A null negative text means BaseDialog adds no negative button.
                arguments = bundleOf(
                    "ShowNeverAgainKey" to showNeverAgainText,
                    "TitleKey" to title,
                    "MessageKey" to message,
                    "PositiveTextKey" to positive,
                    "NegativeTextKey" to negative
                )
            }
    }
}

/**
 * A message with one button.
 */
class MessageDialog : BaseDialog() {
    override fun buildDialog(builder: AlertDialog.Builder) {
        builder.setMessage(requireArguments().getString("MessageKey"))
    }

    companion object {
        fun create(title: String, message: String, button: String) = MessageDialog().apply {
            arguments = bundleOf("TitleKey" to title, "MessageKey" to message, "PositiveTextKey" to button)
        }
    }
}

/**
 * A spinner and a text while work runs; the cancelable one has a cancel button.
 */
class ProgressDialog : BaseDialog() {
    override fun buildDialog(builder: AlertDialog.Builder) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_progress, null, false)
        view.findViewById<TextView>(R.id.dialog_progress_content).text = requireArguments().getString("ContentKey")
        builder.setView(view)
        // A cancel button appears only through createCancelable with true, and its click is
        // forwarded to actionListener.
        if (requireArguments().getBoolean("ActionCancelKey")) {
            builder.setNegativeButton(android.R.string.cancel) { _, which -> actionListener?.invoke(this, which) }
        }
    }

    companion object {
        /**
         * The non-cancelable case of createCancelable.
         */
        fun create(title: String, content: String) = createCancelable(title, content, false)

        fun createCancelable(title: String, content: String, actionCancel: Boolean) = ProgressDialog().apply {
            arguments = bundleOf("TitleKey" to title, "ContentKey" to content, "ActionCancelKey" to actionCancel)
        }
    }
}

/**
 * Asks for stars; OK records them. It has a cancel button only with CancelButtonKey.
 */
class RatingDialog : BaseDialog() {
    override fun buildDialog(builder: AlertDialog.Builder) {
        // Five stars in whole steps, so the rating read on OK is 0 to 5 and toInt loses nothing.
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            stepSize = 1f
        }
        builder.setView(ratingBar)
        // This handler applies only when no PositiveTextKey is given; otherwise BaseDialog's
        // positive handler replaces it when the dialog shows.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            Tracking.get().track(TrackingEvent.RATING, ratingBar.rating.toInt())
        }
        if (requireArguments().getBoolean("CancelButtonKey")) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
    }
}

/**
 * Asks for a review in the store: a title, a message and three buttons.
 */
class StoreFeedbackDialog : BaseDialog() {
    override fun buildDialog(builder: AlertDialog.Builder) {
        // The message comes from ConfirmationMessageKey, not MessageKey; the title and buttons
        // come from BaseDialog's keys.
        builder.setMessage(requireArguments().getString("ConfirmationMessageKey"))
    }
}
