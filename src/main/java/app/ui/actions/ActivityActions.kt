package app.ui.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.activities.HomeBaseActivity

object ActivityActions {
    /**
     * Opens the url in another app, a browser.
     */
    fun openExternal(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Goes back to the app's primary screen, home.
     */
    fun openPrimary(activity: Activity) {
        activity.startActivity(HomeBaseActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
