/*
 * A function object that, when invoked, starts the cart activity from the activity given at
 * construction.
 */
package app.startup

import android.app.Activity
import com.talrerel.osmose.android.activities.CartActivity

class OpenCartAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(CartActivity.newIntent(activity))
    }
}
