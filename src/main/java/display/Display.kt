package display

import android.app.Activity
import android.graphics.Point

/**
 * The size of the activity's display, in pixels.
 */
fun screenSize(activity: Activity): Point {
    val metrics = activity.resources.displayMetrics
    return Point(metrics.widthPixels, metrics.heightPixels)
}
