/*
 * Smooth-scrolls so the target item lines up with the start edge on both axes, instead of
 * LinearSmoothScroller's default snapping.
 */
package app.startup

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class SnapToStartScroller(context: Context?) : LinearSmoothScroller(context) {
    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
