package b4

import android.util.Log

/**
 * Builds error reports and sends them to the log: ErrorBuilder.shared.error(throwable).report.send().
 */
class ErrorBuilder private constructor() {
    fun error(throwable: Throwable) = Error(throwable)

    class Error(private val throwable: Throwable) {
        val report: Report
            get() = Report(throwable)
    }

    class Report(private val throwable: Throwable) {
        fun send() {
            Log.e("ErrorBuilder", throwable.message, throwable)
        }
    }

    companion object {
        @JvmStatic
        val shared = ErrorBuilder()
    }
}
