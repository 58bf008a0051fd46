/*
 * A ScrollView that fits the ButtonView contract: layout attributes are applied once in init,
 * every background set goes through ViewHelper.tintDrawable with backgroundTint, drawableTint is
 * only stored and top colour is refused.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ScrollView
import widget.ButtonView
import app.startup.ViewHelper

class TalrerelScrollView(
    context: Context,
    attrs: AttributeSet
) : ScrollView(
    context,
    attrs
),
    ButtonView {
    override var backgroundTint: ColorStateList? = null
        set(tint) {
            field = tint
            // Runs after the field is stored, so the current background is handed back with the
            // new tint already in place.
            ViewHelper.setBackgroundKeepPadding(this, background)
        }

    override var drawableTint: ColorStateList? = null

    init {
        ViewHelper.applyStyle(this, attrs)
    }

    override fun isTopColorAllowed(): Boolean = false

    override fun setTopColor(list: ColorStateList?) {
    }

    override fun setBackground(drawable: Drawable?) {
        super.setBackground(ViewHelper.tintDrawable(drawable, backgroundTint, false))
    }
}
