/*
 * Check box whose compound drawables and background pass through ViewHelper.tintDrawable with its
 * own drawableTint and backgroundTint. The current content is re-sent whenever a tint changes. The
 * single constructor applies the ViewHelper style and a typeface named by R.string.font_general,
 * then reassigns its text. Unlike the button, setTopColor may recolor the text any number of
 * times.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import app.startup.FontUtils
import app.startup.StringResources
import app.startup.ViewHelper
import com.talrerel.osmose.android.pergosolar.R
import widget.ButtonView

/**
 * Check box that tints compound drawables and background like TalrerelButton, but with the
 * general font and no one-shot top color.
 */
public class TalrerelCheckBox : AppCompatCheckBox, ButtonView {
    override var drawableTint: ColorStateList? = null
        set(tint) {
            field = tint
            // Re-sends the current absolute drawables through the override so they pick up the new
            // tint.
            val currentDrawables = compoundDrawables
            setCompoundDrawables(
                currentDrawables[0],
                currentDrawables[1],
                currentDrawables[2],
                currentDrawables[3]
            )
            refreshDrawableState()
        }

    override var backgroundTint: ColorStateList? = null
        set(tint) {
            field = tint
            // A null tint returns before the background is re-sent, so the current background
            // stays as it is.
            tint?: return
            ViewHelper.setBackgroundKeepPadding(this, background)
        }

    /**
     * This is the only constructor, so the view must be created with an AttributeSet, as layout
     * inflation does. No side drawables are read from attrs here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewHelper.applyStyle(this, attrs)

        if (!isInEditMode) {
            FontUtils
                .getTypefaceFromAttrs(
                    context,
                    attrs,
                    StringResources.getString(context, R.string.font_general)
                )?.let { typeface ->
                    setTypeface(typeface)
                }
        }

        // force apply text
        text = text
    }

    /**
     * Depends only on ViewHelper.isCustomTextColor; no flag blocks repeated setTopColor calls.
     */
    override fun isTopColorAllowed(): Boolean = ViewHelper.isCustomTextColor(this)

    override fun setCompoundDrawables(
        leftDrawable: Drawable?,
        topDrawable: Drawable?,
        rightDrawable: Drawable?,
        bottomDrawable: Drawable?
    ) {
        val leftTintedDrawable = ViewHelper.tintDrawable(leftDrawable, drawableTint, true)
        val topTintedDrawable = ViewHelper.tintDrawable(topDrawable, drawableTint, true)
        val rightTintedDrawable = ViewHelper.tintDrawable(rightDrawable, drawableTint, true)
        val bottomTintedDrawable = ViewHelper.tintDrawable(bottomDrawable, drawableTint, true)
        super.setCompoundDrawables(
            leftTintedDrawable,
            topTintedDrawable,
            rightTintedDrawable,
            bottomTintedDrawable
        )

        try {
            // Only RTL swaps left and right into start and end. LTR and any other direction use
            // left as start, so the drawables map to the same physical sides as in the absolute
            // slots.
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(
                    rightTintedDrawable,
                    topTintedDrawable,
                    leftTintedDrawable,
                    bottomTintedDrawable
                )
                View.LAYOUT_DIRECTION_LTR -> setCompoundDrawablesRelative(
                    leftTintedDrawable,
                    topTintedDrawable,
                    rightTintedDrawable,
                    bottomTintedDrawable
                )
                else -> setCompoundDrawablesRelative(
                    leftTintedDrawable,
                    topTintedDrawable,
                    rightTintedDrawable,
                    bottomTintedDrawable
                )
            }
        } catch (_: NoSuchMethodError) {
            // Fallback used when the direction-aware call throws NoSuchMethodError. A second
            // failure is swallowed, leaving only the absolute drawables from
            // super.setCompoundDrawables.
            try {
                setCompoundDrawablesRelative(
                    leftTintedDrawable,
                    topTintedDrawable,
                    rightTintedDrawable,
                    bottomTintedDrawable
                )
            } catch (_: NoSuchMethodError) {

            }
        }
    }

    override fun setBackground(background: Drawable?): Unit =
        super.setBackground(ViewHelper.tintDrawable(background, backgroundTint, false))

    override fun setTopColor(color: ColorStateList?) {
        // A null color leaves the current text color unchanged.
        color ?: return
        setTextColor(color)
    }
}
