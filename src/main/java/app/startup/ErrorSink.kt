package app.startup

import errors.AppError
import views.ErrorView

class ErrorSink(private val errorSink: ErrorView) : (Throwable) -> Unit {

    /**
     * Only the message built by AppError is shown, never the raw throwable.
     */
    override operator fun invoke(throwable: Throwable) {
        errorSink.showError(AppError.from(throwable).message)
    }
}
