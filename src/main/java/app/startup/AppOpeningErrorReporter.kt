/*
 * Forwards each throwable it receives to the manager's handleError, as a plain callback function.
 */
package app.startup

import com.talrerel.osmose.android.util.AppOpeningManager

class AppOpeningErrorReporter(private val manager: AppOpeningManager) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        manager.handleError(throwable)
    }
}
