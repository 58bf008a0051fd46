package errors

import android.util.Log
import android.widget.Toast
import app.appcontext.AppContextRegistry
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * Builds the app's errors: ErrorBuilder.factory.of(throwable).error, with the message to show and
 * the report that goes to the log.
 */
class ErrorBuilder private constructor(throwable: Throwable) {
    @JvmField
    val error = TalrerelError(throwable)

    class TalrerelError(val throwable: Throwable) {
        /**
         * The throwable's message, else the generic error text.
         */
        var message: String = throwable.message ?: Model.instance().text(Strings.ERROR_GENERIC)

        val report: Report
            get() = Report(throwable)

        /**
         * Sends the report to the log.
         */
        fun log() {
            report.send()
        }

        /**
         * Shows the message in a long Toast.
         */
        fun show() {
            Toast.makeText(AppContextRegistry.registration!!.context, message, Toast.LENGTH_LONG).show()
        }
    }

    class Report(private val throwable: Throwable) {
        fun send() {
            Log.e("ErrorBuilder", throwable.message, throwable)
        }
    }

    class Factory internal constructor() {
        fun of(throwable: Throwable) = ErrorBuilder(throwable)
    }

    companion object {
        @JvmField
        val factory = Factory()

        /**
         * The same builder as factory.of.
         */
        @JvmStatic
        fun create(throwable: Throwable) = factory.of(throwable)
    }
}
