/*
 * Text input that tints drawables and background like the button, reports its text when focus is
 * lost, and restores a window's system UI visibility on APIs before R. The visibility is read once
 * at construction from an Activity context. It is written back to the top-most View ancestor on
 * back-key release, focus loss, Done or Enter actions, and detach. Editor actions are intercepted:
 * the view registers itself with TextView, runs its own step, then forwards the action to the
 * listener a caller sets.
 */
package com.talrerel.osmose.android.util.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import app.startup.FontUtils
import app.startup.StringResources
import app.startup.ViewHelper
import com.talrerel.osmose.android.pergosolar.R
import widget.ButtonView

open class TalrerelEditText : TextInputEditText, ButtonView,
    TextView.OnEditorActionListener {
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
            val currentDrawables = compoundDrawables
            setCompoundDrawables(
                currentDrawables[0],
                currentDrawables[1],
                currentDrawables[2],
                currentDrawables[3]
            )
            refreshDrawableState()
        }

    /**
     * Called with the context and the current text as a String each time focus is lost; null text
     * is passed as an empty string.
     */
    private var _editTextListener: ((Context, String) -> Unit)? = null
    /**
     * Holds the caller's listener. TextView itself has only this view registered, so
     * onEditorAction can run its own step first.
     */
    private var _editorActionListener: OnEditorActionListener? = null
    /**
     * Stays null unless the context is an Activity and the SDK is below R. While it is null,
     * restoreSystemUiVisibility does nothing.
     */
    private var _savedSystemUiVisibility: Int? = null

    constructor(context: Context) : super(context, null) {
        initialize(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs)
    }

    /**
     * Stores the listener instead of passing it to TextView, which would replace the
     * self-registration made in initialize.
     */
    override fun setOnEditorActionListener(listener: OnEditorActionListener?) {
        _editorActionListener = listener
    }

    fun setEditTextListener(listener: ((Context, String) -> Unit)?) {
        _editTextListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Runs before the input method handles the key. Only the back key's release triggers a
        // restore; the press is ignored.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            restoreSystemUiVisibility()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Acts on focus loss only: it restores the visibility first, then reports the text.
        // Gaining focus does nothing extra here.
        if (!focused) {
            restoreSystemUiVisibility()
            val text = text ?: ""
            _editTextListener?.invoke(context, text.toString())
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    private fun initialize(context: Context, attributeSet: AttributeSet?) {
        if (context is Activity && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            _savedSystemUiVisibility = context.window.decorView.systemUiVisibility
        }
        // Registers this view as TextView's only editor listener. Because
        // setOnEditorActionListener is overridden, super is needed to reach TextView.
        super.setOnEditorActionListener(this)

        ViewHelper.applySideDrawables(this, attributeSet)

        ViewHelper.applyStyle(this, attributeSet)

        if (!isInEditMode) {
            FontUtils
                .getTypefaceFromAttrs(
                    this.context,
                    attributeSet,
                    StringResources.getString(context, R.string.font_general)
                )?.let { typeface ->
                    setTypeface(typeface)
                }
        }

        // force apply text
        text = text
    }

    private fun restoreSystemUiVisibility() {
        val systemUiVisibility = _savedSystemUiVisibility ?: return
        var ancestor: ViewParent? = parent
        // Climbs while the next parent is a View and stops at the top-most View above this one.
        // With no parent at all the loop never runs and ancestor stays null.
        while (ancestor != null && ancestor.parent is View) {
            ancestor = ancestor.parent
        }
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return
        } else {
            // Falls back to this view when there is no parent.
            val v = ancestor?.let { it as View } ?: this
            v.systemUiVisibility = systemUiVisibility
        }
    }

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
        color ?: return
        setTextColor(color)
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            // IME_NULL is the code for an Enter key press rather than an IME action. Both it and
            // Done restore the visibility before the caller's listener runs.
            EditorInfo.IME_NULL,
            EditorInfo.IME_ACTION_DONE -> restoreSystemUiVisibility()
        }
        // With no caller listener this returns false, so TextView runs its default handling for
        // the action.
        return _editorActionListener?.onEditorAction(v, actionId, event) ?: false
    }

    override fun onDetachedFromWindow() {
        // Hides the keyboard through ViewHelper.hideKeyboard and restores the saved visibility,
        // both before the superclass detach logic runs.
        ViewHelper.hideKeyboard(this)
        restoreSystemUiVisibility()
        super.onDetachedFromWindow()
    }
}
