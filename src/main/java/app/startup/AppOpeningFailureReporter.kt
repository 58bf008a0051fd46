/*
 * Lets failures be passed as a (Throwable) -> Unit callback by handing each one to the manager's
 * handleError.
 */
package app.startup

import com.talrerel.osmose.android.util.AppOpeningManager

class AppOpeningFailureReporter(private val manager: AppOpeningManager) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        manager.handleError(throwable)
    }
}
