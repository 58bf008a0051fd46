package app.startup

import android.app.Activity
import app.ui.actions.ActivityActions

class ResetActivityAction(private val activity: Activity) : () -> Unit {
    /**
     * Resets through ActivityActions using the activity given at construction.
     */
    override fun invoke() {
        ActivityActions.reset(activity)
    }
}
