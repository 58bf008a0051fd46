package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ScrollView
import h3.ButtonView
import app.startup.ViewHelper

class TalrerelScrollView(
    context: Context,
    attrs: AttributeSet
) : ScrollView(
    context,
    attrs
),
    ButtonView {
    private var backgroundTint: ColorStateList? = null

    init {
        ViewHelper.applyStyle(this, attrs)
    }

    /**
     * Re-setting the current background sends it back through setBackground below, so the stored
     * tint is applied to it straight away.
     */
    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTint = tint
        ViewHelper.setBackgroundKeepPadding(this, background)
    }

    override fun hasCustomTextColor(): Boolean = false

    override fun setTopColor(list: ColorStateList?) {
    }

    override fun setDrawableTint(list: ColorStateList?) {
    }

    /**
     * Every background set later also gets the stored tint, not just the one present when the tint
     * was set.
     */
    override fun setBackground(drawable: Drawable?) {
        super.setBackground(ViewHelper.tintDrawable(drawable, backgroundTint, false))
    }
}
