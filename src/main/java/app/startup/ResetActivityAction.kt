package app.startup

import android.app.Activity

class ResetActivityAction(private val activity: Activity) : () -> Unit {
    /**
     * Resets through ActivityNavigator using the activity given at construction.
     */
    override fun invoke() {
        ActivityNavigator.reset(activity)
    }
}
