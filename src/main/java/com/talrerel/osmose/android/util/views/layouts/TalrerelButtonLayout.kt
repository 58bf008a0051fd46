package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The 3D view's button bars, laid along the sides of the screen.
 */
class TalrerelButtonLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class Side {
        BOTTOM
    }

    /**
     * The height of the bars' content, known once laid out.
     */
    @JvmField
    var contentHeight = 0

    class Bar(val size: Int)

    fun bar(side: Side) = Bar(if (side == Side.BOTTOM) contentHeight else 0)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        contentHeight = bottom - top
    }
}
