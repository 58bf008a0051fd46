package app.home

import android.os.Bundle
import app.screen.args.ScreenArgs
import com.talrerel.osmose.android.activities.BaseActivity

/**
 * A screen that lives with a BaseActivity, which calls its life cycle.
 */
abstract class BaseScreenFragment(args: ScreenArgs) {
    var activity: BaseActivity? = null

    abstract fun attachActivity(activity: BaseActivity)

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onSaveInstanceState(outState: Bundle) {}

    open fun restoreState(savedInstanceState: Bundle?) {}

    open fun unbind() {
        activity = null
    }
}
