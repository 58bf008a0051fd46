package com.talrerel.osmose.android.activities

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.events.EventTypes.TrackingEvent
import app.events.Tracking
import app.startup.UrlPlaceholders
import app.startup.s
import app.ui.actions.ActivityActions
import app.util.ValuePair
import com.talrerel.osmose.android.pergosolar.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Orders by the first value truncated to Int, so 2.7 and 2.1 compare as equal.
     */
    private object PairComparator : (ValuePair<Number, Number>, ValuePair<Number, Number>) -> Int {
        override fun invoke(first: ValuePair<Number, Number>, second: ValuePair<Number, Number>): Int {
            return first.first.toInt().compareTo(second.first.toInt())
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one. The
     * projects and settings actions do the same.
     */
    private class OpenBookmarksAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            activity.startActivity(
                Intent(activity, BookmarksActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }

    private class OpenProjectsAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            activity.startActivity(
                Intent(activity, ProjectsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }

    private class OpenFeedbackAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            // isForm makes the opened page track as the feedback screen, not as a web link.
            WebViewClassicActivity.start(
                activity,
                url = UrlPlaceholders.fillPlaceholders(activity.s(R.string.drawer_your_feedback_url)),
                title = activity.s(R.string.your_feedback),
                isForm = true
            )
        }
    }

    private class OpenWebsiteAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            with(activity) {
                // The decline count is recorded on every website open when the flag is set,
                // whether the page opens in the app or outside it.
                if (resources.getBoolean(R.bool.store_feedback_decline_count_in_drawer_website)) {
                    Tracking.get().track(TrackingEvent.STORE_FEEDBACK_DECLINE_COUNT, null)
                }
                // The flag chooses between the in-app web view and an external app for the same
                // URL.
                if (resources.getBoolean(R.bool.enable_drawer_website_webview)) {
                    WebViewClassicActivity.start(
                        activity,
                        url = s(R.string.web_link),
                        title = s(R.string.website_in_menu)
                    )
                } else {
                    ActivityActions.openExternal(this, s(R.string.web_link))
                }
            }
        }
    }

    private class InvokePrimaryAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            ActivityActions.openPrimary(activity)
        }
    }

    private class OpenSettingsAction(private val activity: BaseActivity) : () -> Unit {
        override fun invoke() {
            activity.startActivity(
                Intent(activity, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }
}
