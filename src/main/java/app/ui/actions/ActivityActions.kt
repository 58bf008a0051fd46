package app.ui.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.activities.HomeBaseActivity
import com.talrerel.osmose.android.activities.LauncherActivity

object ActivityActions {
    /**
     * Opens the url in another app, a browser.
     */
    fun openExternal(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Starts the app again from its launcher, in a new task.
     */
    fun reset(activity: Activity) {
        activity.startActivity(
            Intent(activity, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * Goes back to the app's primary screen, home.
     */
    fun openPrimary(activity: Activity) {
        activity.startActivity(HomeBaseActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
