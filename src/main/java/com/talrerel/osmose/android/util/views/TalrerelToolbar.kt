/*
 * A Toolbar fitting the ButtonView contract as the scroll view does: styling comes from layout
 * attributes in init, backgrounds are tinted with backgroundTint on every set, drawableTint is
 * only stored and top colour is neither allowed nor applied.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import widget.ButtonView
import app.startup.ViewHelper

class TalrerelToolbar(
    context: Context,
    attrs: AttributeSet
) :
    Toolbar(
        context,
        attrs
    ),
    ButtonView {
        override var backgroundTint: ColorStateList? = null
            set(tint) {
                field = tint
                ViewHelper.setBackgroundKeepPadding(this, background)
            }

        override var drawableTint: ColorStateList? = null

        init {
            ViewHelper.applyStyle(this, attrs)
        }

        override fun isTopColorAllowed(): Boolean = false

        /**
         * Does nothing, matching isTopColorAllowed returning false.
         */
        override fun setTopColor(list: ColorStateList?) {
        }

        override fun setBackground(drawable: Drawable?) {
            super.setBackground(ViewHelper.tintDrawable(drawable, backgroundTint, false))
        }
    }
