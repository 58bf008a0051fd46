/*
 * Image button whose background passes through ViewHelper.tintDrawable with backgroundTint, and
 * whose image is colored by a MULTIPLY color filter taken from drawableTint on each drawable state
 * change.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.startup.ViewHelper
import widget.ButtonView

class TalrerelImageButton : AppCompatImageButton, ButtonView {
    override var backgroundTint: ColorStateList? = null
        set(tint) {
            field = tint
            // Unlike the other views here, a null tint also re-sends the background.
            ViewHelper.setBackgroundKeepPadding(this, background)
        }

    override var drawableTint: ColorStateList? = null
        set(tint) {
            field = tint
            // Triggers drawableStateChanged, which applies the filter.
            refreshDrawableState()
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewHelper.applyStyle(this, attrs)
    }

    override fun isTopColorAllowed(): Boolean = false

    override fun setTopColor(color: ColorStateList?) {
    }

    override fun setBackground(background: Drawable?): Unit =
        super.setBackground(ViewHelper.tintDrawable(background, backgroundTint, false))

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // A null tint returns before touching the filter, so the last filter set stays in place.
        val tint = drawableTint ?: return
        if (tint.isStateful) {
            // Uses the color for the current state, or defaultColor when no state in the list
            // matches.
            setColorFilter(
                tint.getColorForState(drawableState, tint.defaultColor),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            setColorFilter(tint.defaultColor, PorterDuff.Mode.MULTIPLY)
        }
    }
}
