/*
 * Holds a Glide request in pendingRequest and starts it into this view only once width and height
 * are both positive. It retries on each size change and drops the request on detach. Tinting works
 * as in the image button, except that a null backgroundTint leaves the background unchanged.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.startup.ViewHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import widget.ButtonView

/**
 * Image view with tinting like TalrerelImageButton that holds a Glide request until it has a
 * size.
 */
open class TalrerelImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs), ButtonView {
	/**
	 * Not cleared once loading starts, so each later size change runs into(this) again until
	 * detach or the next set call.
	 */
	private var pendingRequest: RequestBuilder<*>? = null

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
			refreshDrawableState()
		}

	/**
	 * When true, any load Glide already has on this view is cleared before the pending one starts.
	 */
	var requestManagerEnabled: Boolean = false

	init {
		ViewHelper.applyStyle(this, attrs)
	}

	override fun drawableStateChanged() {
		super.drawableStateChanged()
		val tint = drawableTint ?: return
		if (tint.isStateful) {
			setColorFilter(tint.getColorForState(drawableState, tint.defaultColor), PorterDuff.Mode.MULTIPLY)
		} else {
			setColorFilter(tint.defaultColor, PorterDuff.Mode.MULTIPLY)
		}
	}

	public override fun isTopColorAllowed(): Boolean = false

	override fun setBackground(background: Drawable?) {
		super.setBackground(ViewHelper.tintDrawable(background, backgroundTint, false))
	}

	override fun setTopColor(color: ColorStateList?) {
	}

	fun set(pendingLoad: RequestBuilder<*>) {
		this.pendingRequest = pendingLoad
		startPendingLoad()
	}

	override fun onSizeChanged(width: Int, height: Int, oldwidth: Int, oldheight: Int) {
		super.onSizeChanged(width, height, oldwidth, oldheight)
		startPendingLoad()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// A request that has not started yet is lost here; nothing restores it on reattach.
		this.pendingRequest = null
	}

	fun startPendingLoad() {
		val pendingRequest = this.pendingRequest ?: return
		if (width <= 0 || height <= 0) return
		if (requestManagerEnabled) {
			Glide.with(this).clear(this)
		}
		pendingRequest.into(this)
	}
}
