package com.talrerel.osmose.android.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.startup.AppOpeningErrorReporter
import app.startup.ArCoreInstaller
import app.startup.ViewHelper
import app.startup.VisualizeFurnitureAction
import com.talrerel.osmose.android.pergosolar.R
import storage.Database
import subscriptions.Subscriptions
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.activities.HomeBaseActivity

/**
 * The opening sequence the launcher activity starts: the ARCore check, then the home screen.
 * activity is cleared once home is opened.
 */
class AppOpeningManager(activity: Activity) {
    var activity: Activity? = activity
        private set

    val handler = Handler(Looper.getMainLooper())

    fun start() {
        try {
            ArCoreInstaller(this).checkAvailability()
        } catch (e: Exception) {
            AppOpeningErrorReporter(this)(e)
        }
    }

    val subscriptions = Subscriptions()

    fun continueOpening() {
        val opening = activity ?: return
        // A referral deep link names a furniture: it opens in the visualization instead of home.
        val furnitureId = opening.intent?.getLongExtra(FURNITURE_ID_EXTRA, -1L) ?: -1L
        if (furnitureId >= 0) {
            val furniture = Database.instance.furnitures().findById(furnitureId)
            if (furniture == null) {
                handleError(NoSuchElementException(opening.getString(R.string.error_on_model)))
            } else {
                VisualizeFurnitureAction(this)(furniture)
            }
            return
        }
        activity = null
        opening.startActivity(HomeBaseActivity.createIntent(opening))
        opening.finish()
    }

    /**
     * Shows the error on the opening activity, if it is still there.
     */
    fun handleError(throwable: Throwable) {
        val activity = activity ?: return
        ViewHelper.showSnackbar(
            activity,
            android.R.id.content,
            throwable.message ?: throwable.toString(),
            Snackbar.LENGTH_INDEFINITE,
            isError = true
        )
    }

    companion object {
        const val FURNITURE_ID_EXTRA = "FurnitureIdKey"
    }
}
