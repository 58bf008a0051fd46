package errors

import android.view.View
import android.widget.TextView

/**
 * Shows an error's message over the 3D view.
 */
class ErrorDisplay(private val view: TextView) {
    fun show(error: ErrorBuilder.TalrerelError) {
        view.text = error.message
        view.visibility = View.VISIBLE
    }
}
