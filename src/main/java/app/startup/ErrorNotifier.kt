/*
 * Passes each received error unchanged to the callback given at construction.
 */
package app.startup

internal class ErrorNotifier(
  private val onError: (Throwable) -> Unit,
) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) = onError(error)
}
