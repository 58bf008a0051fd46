/*
 * Button that runs its compound drawables and background through ViewHelper.tintDrawable, using
 * the values held in drawableTint and backgroundTint. It also copies the absolute drawables into
 * the relative start and end slots according to layout direction. When either tint changes, the
 * current drawables or background are sent back through the overridden setters so the new tint
 * reaches what is already shown. Construction applies side drawables, then the style, then a
 * typeface named by R.string.font_buttons. setTopColor can set the text color only once.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import app.startup.FontUtils
import app.startup.StringResources
import app.startup.ViewHelper
import com.talrerel.osmose.android.pergosolar.R
import widget.ButtonView

class TalrerelButton : AppCompatButton, ButtonView {
    /**
     * Set by the first non-null setTopColor and never cleared, so isTopColorAllowed stays false
     * for the rest of this view's life.
     */
    private var topColorApplied: Boolean = false
    /**
     * A null tint is stored but the background is not re-sent, so the background keeps whatever
     * tint it already had. A non-null tint re-applies the current background through
     * ViewHelper.setBackgroundKeepPadding.
     */
    override var backgroundTint: ColorStateList? = null
        set(tint) {
            field = tint
            if (tint != null) {
                ViewHelper.setBackgroundKeepPadding(this, background)
            }
        }

    override var drawableTint: ColorStateList? = null
        set(tint) {
            field = tint
            // Feeds the current left, top, right and bottom drawables back through the overridden
            // setCompoundDrawables so they are tinted with the new value.
            val currentDrawables = compoundDrawables
            setCompoundDrawables(
                currentDrawables[0],
                currentDrawables[1],
                currentDrawables[2],
                currentDrawables[3]
            )
            refreshDrawableState()
        }

    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    /**
     * Side drawables are applied before ViewHelper.applyStyle. The typeface lookup is skipped in
     * the layout editor, and a null typeface from FontUtils leaves the inherited one in place.
     */
    private fun applyAttributes(attributeSet: AttributeSet?) {
        ViewHelper.applySideDrawables(this, attributeSet)

        ViewHelper.applyStyle(this, attributeSet)

        if (!isInEditMode) {
            FontUtils.getTypefaceFromAttrs(
                context,
                attributeSet,
                StringResources.getString(context, R.string.font_buttons)
            )?.let { typeface ->
                setTypeface(typeface)
            }
        }
    }

    /**
     * Resolves three resources through ViewHelper.getDrawableOrNull. The bottom slot always asks
     * for resource 0, so callers cannot choose a bottom drawable here.
     * setCompoundDrawablesWithIntrinsicBounds ends in the overridden setCompoundDrawables, which
     * applies drawableTint.
     */
    fun setDrawableResources(
        @DrawableRes leftDrawable: Int,
        @DrawableRes topDrawable: Int,
        @DrawableRes rightDrawable: Int
    ): Unit =
        setCompoundDrawablesWithIntrinsicBounds(
            ViewHelper.getDrawableOrNull(context, leftDrawable),
            ViewHelper.getDrawableOrNull(context, topDrawable),
            ViewHelper.getDrawableOrNull(context, rightDrawable),
            ViewHelper.getDrawableOrNull(context, 0)
        )

    override fun isTopColorAllowed(): Boolean =
        !topColorApplied && ViewHelper.isCustomTextColor(this)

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
        // After the absolute slots are set, the same drawables are set as relative start, top, end
        // and bottom. In RTL the right drawable becomes start and the left becomes end, so each
        // stays on its physical side.
        try {
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                setCompoundDrawablesRelative(
                    rightTintedDrawable,
                    topTintedDrawable,
                    leftTintedDrawable,
                    bottomTintedDrawable
                )
            } else {
                setCompoundDrawablesRelative(
                    leftTintedDrawable,
                    topTintedDrawable,
                    rightTintedDrawable,
                    bottomTintedDrawable
                )
            }
        } catch (_: NoSuchMethodError) {
            // Reached when the direction-aware call throws NoSuchMethodError. It retries once in
            // LTR order; if that also throws, only the absolute drawables set above remain.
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

    override fun setTopColor(color: ColorStateList?) {
        // A null color returns before the flag is set, so it does not use up the one-time
        // allowance.
        color ?: return
        topColorApplied = true
        setTextColor(color)
    }

    override fun setBackground(background: Drawable?): Unit =
        super.setBackground(ViewHelper.tintDrawable(background, backgroundTint, false))
}
