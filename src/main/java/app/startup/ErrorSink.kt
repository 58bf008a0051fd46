package app.startup

import errors.ErrorBuilder
import views.ErrorView

class ErrorSink(private val errorSink: ErrorView) : (Throwable) -> Unit {

    /**
     * Only the message built by ErrorBuilder is shown, never the raw throwable.
     */
    override operator fun invoke(throwable: Throwable) {
        errorSink.showError(ErrorBuilder.factory.of(throwable).error.message)
    }
}
