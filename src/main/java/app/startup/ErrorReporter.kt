/*
 * Forwards every error it is invoked with straight to its callback.
 */
package app.startup

internal class ErrorReporter(
  private val onError: (Throwable) -> Unit,
) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    onError(error)
  }
}
