/*
 * Provides stateless view utilities: backgrounds set without losing padding, drawable tinting and
 * corner radii, keyboard hiding, button styling, fade, translation and size animations, snackbars
 * and animated text changes. Button styling starts in applyStyle, which reads XML attributes into
 * a ButtonStyle and hands it to applyButtonStyle; applyStyles takes the same path from code.
 * Animation methods call cancelAnimations before they start and report completion through a
 * finalizeAction lambda, which animateSize chains through fade-out, resize and fade-in steps.
 * Target sizes come from measureView, and setTextAnimated combines it with animateSize to resize a
 * TextView around new text.
 */
package app.startup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Looper
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.MeasureSpec
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.graphics.drawable.DrawableWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.WrappedDrawable
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.talrerel.osmose.android.pergosolar.R
import common.ActionRunnable
import widget.ButtonView
import widget.ButtonView.ButtonShape
import widget.ButtonView.ButtonType
import state.LoadState
import java.io.Serializable

/**
 * Holds no properties of its own, so every method works only on the views, drawables and arguments
 * passed to it.
 */
object ViewHelper {
    /**
     * Carries every setting that applyButtonStyle reads. applyStyle fills it from XML attributes
     * and applyStyles fills it from code. applyButtonStyle also writes back into it, filling
     * backgroundTint, topColor and drawableTint from the button type, so an instance does not keep
     * its input values after a call.
     */
    class ButtonStyle : Serializable {
        var buttonType: ButtonType? = null
        var shape: ButtonShape? = null
        var backgroundTint: ColorStateList? = null
        var drawableTint: ColorStateList? = null
        var topColor: ColorStateList? = null
        var strokeColorOverride: ColorStateList? = null
        /**
         * Bit mask of rounded corners: 1 is top-left, 2 top-right, 4 bottom-left and 8
         * bottom-right, and 0 rounds all four. For example, 5 rounds only the two left-hand
         * corners.
         */
        var sides: Int = 0
        var noPadding: Boolean = false
        /**
         * -1 means not set, and applyButtonStyle then keeps the button type's stroke width. Any
         * value of 0 or more replaces that width, so 0 removes the stroke.
         */
        var strokeWidthOverride: Int = -1
        /**
         * -1 or less means not set, and the radius then comes from shape. Any value of 0 or more
         * is used as pixels as it stands.
         */
        var cornerRadius: Int = -1
        /**
         * Defaults to false here, so a style built in code through applyStyles draws no stroke.
         * applyStyle sets it to true unless the buttonNoStroke attribute is set.
         */
        var drawStroke: Boolean = false
        /**
         * When true, topColor becomes the drawable tint if none was given, and it may be passed to
         * the view's setTopColor.
         */
        var useTopColor: Boolean = true
        var insets: Boolean = false
    }

    /**
     * Setting a background can replace a view's padding with the drawable's own padding; an
     * InsetDrawable, for example, reports its insets as padding. The four values are therefore
     * saved first and written back afterwards.
     */
    @JvmStatic
    fun setBackgroundKeepPadding(view: View, drawable: Drawable?) {
        val pl = view.paddingLeft
        val pt = view.paddingTop
        val pr = view.paddingRight
        val pb = view.paddingBottom
        view.background = drawable
        view.setPadding(pl, pt, pr, pb)
    }

    @JvmStatic
    fun clearPendingAnimation(view: View) {
        // Cancels the PropertyAnimators object stored under this tag key. When nothing is stored,
        // the cast gives null and the call does nothing.
        val animators = view.getTag(-1323758828) as PropertyAnimators?
        animators?.cancel()
    }

    /**
     * Returns a tinted version of the drawable, or null for null input. With checkBounds set, a
     * drawable whose bounds are empty comes back unchanged and untinted.
     */
    @JvmStatic
    fun tintDrawable(
        drawable: Drawable?,
        tint: ColorStateList?,
        checkBounds: Boolean
    ): Drawable? {
        var d = drawable ?: return null
        if (checkBounds && d.bounds.isEmpty) {
            return d
        }
        // Any compat wrapper is removed first, so repeated calls tint the underlying drawable
        // instead of wrapping a wrapper.
        d = DrawableCompat.unwrap(d)!!
        // The bounds are saved before wrapping and set back on the result, so the returned
        // drawable keeps the position and size the input had.
        val drawableBounds = d.copyBounds()
        // mutate gives the drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        d = DrawableCompat.wrap(d.mutate())
        // MULTIPLY scales each pixel's color by the tint, so white areas take the tint color and
        // transparent areas stay transparent.
        DrawableCompat.setTintMode(d, PorterDuff.Mode.MULTIPLY)
        DrawableCompat.setTintList(d, tint)
        d.setBounds(drawableBounds)
        return d
    }

    /**
     * Hides the soft keyboard attached to the view's window. A null view does nothing.
     */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) {
            return
        }
        val ctx = view.context
        val manager = ctx.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // With HIDE_NOT_ALWAYS, the keyboard stays up if it was shown with SHOW_FORCED.
        manager.hideSoftInputFromWindow(
            view.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * Tells whether the TextView's colors differ from the theme's textColorPrimary. The theme
     * color becomes a single-state ColorStateList, and the two lists are compared on only two
     * points: whether each is stateful, and their default colors. A null color list also counts as
     * custom. For example, a view whose default color equals the theme's primary but which has a
     * pressed state is stateful, so it counts as custom.
     */
    @JvmStatic
    fun isCustomTextColor(textView: TextView): Boolean {
        val textColorState = textView.textColors
        val context = textView.context
        val theme = context.theme
        val array = theme.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.textColorPrimary
            )
        )
        // The theme attribute is read as a resource id, and the fallback is 0 when it holds no
        // resource reference.
        val primaryColorRes = array.getResourceId(0, 0)
        // A TypedArray from obtainStyledAttributes must be recycled, so the id is read before this
        // call.
        array.recycle()
        val primaryColor = FontUtils.getColorCompat(context, primaryColorRes)
        val defaultTextColorState = ColorStateList(
            arrayOf(IntArray(0)), intArrayOf(primaryColor)
        )
        // The reference list has a single empty state set, so it is not stateful. Any stateful
        // text color therefore returns true, even with a matching default color.
        return textColorState == null || textColorState.isStateful != defaultTextColorState.isStateful || textColorState.defaultColor != defaultTextColorState.defaultColor
    }

    /**
     * Reads four custom drawable attributes and sets them as compound drawables at their intrinsic
     * sizes.
     */
    @JvmStatic
    fun applySideDrawables(view: TextView, attrs: AttributeSet?) {
        val a = view.context.obtainStyledAttributes(
            attrs, R.styleable.TalrerelCustomSideDrawables
        )
        val left = a.getDrawable(R.styleable.TalrerelCustomSideDrawables_customDrawableLeft)
        val right = a.getDrawable(R.styleable.TalrerelCustomSideDrawables_customDrawableRight)
        val bottom = a.getDrawable(R.styleable.TalrerelCustomSideDrawables_customDrawableBottom)
        val top = a.getDrawable(R.styleable.TalrerelCustomSideDrawables_customDrawableTop)

        // When none of the four attributes is set, nothing changes, so compound drawables already
        // on the view stay in place.
        if (left != null || top != null || right != null || bottom != null) {
            // This call takes start, top, end and bottom. The left attribute therefore lands at
            // the start edge and the right one at the end edge, and in a right-to-left layout they
            // swap sides.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom)
        }
        a.recycle()
    }

    /**
     * Reads button attributes from XML into a fresh ButtonStyle and passes it to applyButtonStyle.
     * Without attrs, the style keeps its class defaults, with type NO_OVERRIDE and shape
     * DEFAULT_SHAPE.
     */
    @JvmStatic
    fun applyStyle(
        view: ButtonView,
        attrs: AttributeSet?
    ) {
        // ButtonView is used here both as a ButtonView and as a View. An object that is not a View
        // gets no styling.
        if (view !is View) {
            return
        }
        val context = view.context
        var buttonTypeInt = ButtonType.NO_OVERRIDE.ordinal
        var shapeInt = ButtonShape.DEFAULT_SHAPE.ordinal

        val buttonStyle = ButtonStyle()
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.View
            )

            buttonTypeInt = a.getInt(
                R.styleable.View_buttonType,
                buttonTypeInt
            )
            shapeInt = a.getInt(
                R.styleable.View_buttonShape, shapeInt
            )

            buttonStyle.backgroundTint = a.getColorStateList(
                R.styleable.View_buttonBackgroundTint
            )
            buttonStyle.drawableTint = a.getColorStateList(
                R.styleable.View_buttonDrawableTint
            )

            buttonStyle.sides = a.getInt(R.styleable.View_roundedSides, 0)
            buttonStyle.cornerRadius = a.getDimensionPixelOffset(
                R.styleable.View_buttonCornerRadius,
                -1
            )
            buttonStyle.noPadding = a.getBoolean(R.styleable.View_buttonNoPadding, false)
            buttonStyle.strokeColorOverride = a.getColorStateList(
                R.styleable.View_buttonStrokeColor
            )
            buttonStyle.strokeWidthOverride = a.getDimensionPixelOffset(
                R.styleable.View_buttonStrokeWidth, -1
            )
            // The XML attribute states the opposite (no stroke), so it is negated: when the
            // attribute is absent, the stroke is drawn.
            buttonStyle.drawStroke = !a.getBoolean(R.styleable.View_buttonNoStroke, false)
            buttonStyle.useTopColor = a.getBoolean(R.styleable.View_buttonUseTopColor, true)
            buttonStyle.insets = a.getBoolean(R.styleable.View_buttonInsets, false)

            a.recycle()
        }

        // Out-of-range attribute values are clamped, not rejected. With ten types, 12 selects the
        // last one and -3 selects the first.
        buttonTypeInt = Math.max(0, buttonTypeInt)
        buttonTypeInt = Math.min(buttonTypeInt, ButtonType.values().size - 1)
        buttonStyle.buttonType = ButtonType.values()[buttonTypeInt]

        shapeInt = Math.max(0, shapeInt)
        shapeInt = Math.min(shapeInt, ButtonShape.values().size - 1)
        buttonStyle.shape = ButtonShape.values()[shapeInt]

        applyButtonStyle(attrs, view, buttonStyle)
    }

    /**
     * Posts the action to the RecyclerView only when the LoadedFlagGetter built from the view
     * returns true at call time. Otherwise nothing is posted and nothing runs later.
     */
    fun runWhenLoaded(
        view: LoadState<*>,
        recycler: RecyclerView,
        id: Int,
        animate: Boolean,
        action: (() -> Unit)? = null
    ) {
        val loadedGetter = LoadedFlagGetter(view)
        if (loadedGetter()) {
            // Posting puts the PostedAction on the RecyclerView's message queue, so it runs after
            // the current work and not inside this call.
            recycler.post(PostedAction(loadedGetter, animate, recycler, id, action))
        }
    }

    /**
     * Sets per-corner radii on a GradientDrawable. Appcompat and core wrappers are unwrapped
     * recursively until a GradientDrawable is reached. Null, and any other drawable type, are left
     * unchanged.
     */
    @SuppressLint("RestrictedApi")
    private fun applyCornerRadii(
        drawable: Drawable?,
        cornerRadius: Float,
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean
    ) {
        if (drawable == null) {
            return
        }
        if (drawable is DrawableWrapper) {
            applyCornerRadii(
                drawable.wrappedDrawable, cornerRadius, topLeft,
                topRight, bottomLeft, bottomRight
            )
            return
        }
        if (drawable is WrappedDrawable) {
            applyCornerRadii(
                drawable.wrappedDrawable, cornerRadius, topLeft,
                topRight, bottomLeft, bottomRight
            )
            return
        }
        if (drawable is GradientDrawable) {
            // GradientDrawable takes eight values: an x and a y radius for each corner, in the
            // order top-left, top-right, bottom-right, bottom-left. Both values of a pair get the
            // same radius, so each corner is a circular arc, and an unselected corner gets 0.
            val radius = FloatArray(8)
            radius[0] = if (topLeft) cornerRadius else 0.toFloat()
            radius[1] = if (topLeft) cornerRadius else 0.toFloat()
            radius[2] = if (topRight) cornerRadius else 0.toFloat()
            radius[3] = if (topRight) cornerRadius else 0.toFloat()
            radius[4] = if (bottomRight) cornerRadius else 0.toFloat()
            radius[5] = if (bottomRight) cornerRadius else 0.toFloat()
            radius[6] = if (bottomLeft) cornerRadius else 0.toFloat()
            radius[7] = if (bottomLeft) cornerRadius else 0.toFloat()
            drawable.cornerRadii = radius
        }
    }

    /**
     * Changes the corner radii of the view's current background in place. Only GradientDrawable
     * backgrounds, bare or inside a wrapper, are affected, and every corner flag defaults to a
     * square corner.
     */
    fun setViewCornerRadii(
        view: View,
        radius: Float,
        topLeft: Boolean = false,
        topRight: Boolean = false,
        bottomLeft: Boolean = false,
        bottomRight: Boolean = false
    ) {
        val background = view.background
        applyCornerRadii(
            background, radius, topLeft, topRight,
            bottomLeft, bottomRight
        )
        view.background = background
    }

    /**
     * Matches the buffer type to the input. Spannable input is set as SPANNABLE, so the view's
     * getText returns a Spannable; anything else, including null, is set as NORMAL.
     */
    fun setTextSafely(view: TextView, charSequence: CharSequence?) {
        // potentially coming from background thread, this is why we use a safety check
        val action = {
            if (charSequence is Spannable) {
                view.setText(charSequence, TextView.BufferType.SPANNABLE)
            } else {
                view.setText(charSequence, TextView.BufferType.NORMAL)
            }
        }
        // On the main thread the text is set at once. From any other thread, the change is posted
        // to the view so that it happens on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            // The posted runnable runs on the main thread, after any work already queued there.
            view.post(ActionRunnable(action, 1))
        }
    }

    /**
     * Moves a view horizontally to a multiple of its own measured width. A null view makes
     * finalizeAction run at once.
     */
    fun animateTranslationX(
        view: View?,
        animType: AnimationMode,
        duration: Long,
        fade: Boolean,
        widthFactor: Int,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?
    ) {
        if (view == null) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        val visibility = if (fade) {
            INVISIBLE
        } else {
            GONE
        }
        // Running animations are stopped first, so the new one starts from the current translation
        // and does not compete with an older one.
        cancelAnimations(view)
        val w = getMeasuredWidthOf(view)
        // The target is widthFactor times a freshly measured width: widthFactor -1 with width 300
        // gives -300, and 0 brings the view back. Every call hides the view at the end (INVISIBLE
        // with fade, GONE otherwise), including a move back to 0.
        val targetX = widthFactor * w
        when (animType) {
            AnimationMode.INSTANT -> {
                view.translationX = targetX.toFloat()
                view.visibility = visibility
                finalizeAction?.invoke()
            }
            AnimationMode.ANIMATE -> {
                // Animates from wherever the view is now to the target, so a move interrupted
                // midway continues from its current place.
                val propertyAnimator =
                    PropertyAnimators.floatAnimator(
                        view,
                        AnimatedProperty.TRANSLATION_X,
                        view.translationX,
                        targetX.toFloat()
                    )
                propertyAnimator.duration = duration
                // A null interpolator falls back to DecelerateInterpolator.
                var interpolatorFix = interpolator
                if (interpolatorFix == null) {
                    interpolatorFix = DecelerateInterpolator()
                }
                propertyAnimator.interpolator = interpolatorFix

                // finalize
                propertyAnimator.addListener(
                    object : AnimatorListenerAdapter() {
                        // The listener removes itself so that it fires once. Visibility and
                        // finalizeAction are applied only when the run reaches its end.
                        override fun onAnimationEnd(animation: Animator) {
                            propertyAnimator.removeListener(this)
                            view.visibility = visibility
                            finalizeAction?.invoke()
                        }

                        // An Animator reports onAnimationEnd after onAnimationCancel. Removing the
                        // listener here keeps a cancelled run from changing visibility or calling
                        // finalizeAction.
                        override fun onAnimationCancel(animation: Animator) {
                            propertyAnimator.removeListener(this)
                        }
                    }
                )
                propertyAnimator.start()
            }
        }
    }

    /**
     * Works like animateTranslationX, but vertically. For example, heightFactor -1 with a measured
     * height of 120 moves the view up by 120. The view is hidden at the end of every call, and a
     * null view makes finalizeAction run at once.
     */
    fun animateTranslationY(
        view: View?,
        animType: AnimationMode,
        duration: Long,
        fade: Boolean,
        heightFactor: Int,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?
    ) {
        if (view == null) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        val visibility = if (fade) {
            INVISIBLE
        } else {
            GONE
        }
        cancelAnimations(view)
        val h = getMeasuredHeightOf(view)
        // The height is measured fresh on each call, so a view whose content changed moves by its
        // new height.
        val targetY = heightFactor * h
        when (animType) {
            AnimationMode.INSTANT -> {
                view.translationY = targetY.toFloat()
                view.visibility = visibility
                finalizeAction?.invoke()
            }
            AnimationMode.ANIMATE -> {
                val propertyAnimator =
                    PropertyAnimators.floatAnimator(
                        view,
                        AnimatedProperty.TRANSLATION_Y,
                        view.translationY,
                        targetY.toFloat()
                    )
                propertyAnimator.duration = duration
                var interpolatorFix = interpolator
                if (interpolatorFix == null) {
                    interpolatorFix = DecelerateInterpolator()
                }
                propertyAnimator.interpolator = interpolatorFix

                // finalize
                propertyAnimator.addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            propertyAnimator.removeListener(this)
                            view.visibility = visibility
                            finalizeAction?.invoke()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            propertyAnimator.removeListener(this)
                        }
                    }
                )
                propertyAnimator.start()
            }
        }
    }

    /**
     * Makes the views visible and fades them to full alpha together. With no views, finalizeAction
     * runs at once; otherwise it runs once for the whole group, not once per view.
     */
    fun animateShow(
        animType: AnimationMode,
        duration: Long,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?,
        vararg views: View
    ) {
        if (views.size == 0) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        // Modes other than INSTANT and ANIMATE do nothing, and finalizeAction is not called.
        when (animType) {
            AnimationMode.INSTANT -> {
                for (view in views) {
                    view.alpha = 1f
                    view.visibility = VISIBLE
                }
                finalizeAction?.invoke()
            }
            AnimationMode.ANIMATE -> {
                // The views are made visible before the fade starts, so the rising alpha can be
                // seen. Each view fades from its current alpha.
                for (view in views) {
                    view.visibility = VISIBLE
                }
                // The duration and interpolator set on the AnimatorSet apply to every animator it
                // plays.
                val set = AnimatorSet()
                set.setDuration(duration)
                var interpolatorFix = interpolator
                if (interpolatorFix == null) {
                    interpolatorFix = DecelerateInterpolator()
                }
                set.interpolator = interpolatorFix
                val animators = ArrayList<Animator>()

                // finalize
                set.addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            set.removeListener(this)
                            finalizeAction?.invoke()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            set.removeListener(this)
                        }
                    }
                )
                for (view in views) {
                    val animator =
                        PropertyAnimators.floatAnimator(
                            view,
                            AnimatedProperty.ALPHA,
                            view.alpha,
                            1f
                        )

                    val v = view
                    animator.addListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                animator.removeListener(this)
                            }

                            // A cancelled fade-in leaves the view fully transparent, although it
                            // stays VISIBLE.
                            override fun onAnimationCancel(animation: Animator) {
                                v.alpha = 0f
                                animator.removeListener(this)
                            }
                        }
                    )
                    animators.add(animator)
                }
                // playTogether starts all the per-view fades at the same moment.
                set.playTogether(animators)
                set.start()
            }
            else -> {
            }
        }
    }

    /**
     * Fades the views to zero alpha together, then sets each one to INVISIBLE when fade is true,
     * or to GONE otherwise. With no views, finalizeAction runs at once; otherwise it runs once for
     * the whole set.
     */
    fun animateHide(
        animType: AnimationMode,
        duration: Long,
        fade: Boolean,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?,
        vararg views: View
    ) {
        if (views.size == 0) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        // INVISIBLE keeps the space the views take in the layout, while GONE gives that space up.
        val visibility = if (fade) {
            INVISIBLE
        } else {
            GONE
        }
        when (animType) {
            AnimationMode.INSTANT -> {
                for (view in views) {
                    view.alpha = 0f
                    view.visibility = visibility
                }
                finalizeAction?.invoke()
            }
            AnimationMode.ANIMATE -> {
                val set = AnimatorSet()
                set.setDuration(duration)
                var interpolatorFix = interpolator
                if (interpolatorFix == null) {
                    interpolatorFix = DecelerateInterpolator()
                }
                set.interpolator = interpolatorFix
                val animators = ArrayList<Animator>()

                // finalize
                set.addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            set.removeListener(this)
                            finalizeAction?.invoke()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            set.removeListener(this)
                        }
                    }
                )
                for (view in views) {
                    val animator =
                        PropertyAnimators.floatAnimator(
                            view,
                            AnimatedProperty.ALPHA,
                            view.alpha,
                            0f
                        )

                    val v = view
                    animator.addListener(
                        object : AnimatorListenerAdapter() {
                            // Each view is hidden as its own fade ends, so with fade false it
                            // leaves the layout only after it has become transparent.
                            override fun onAnimationEnd(animation: Animator) {
                                animator.removeListener(this)
                                v.visibility = visibility
                            }

                            // A cancelled fade keeps the view's visibility and its partial alpha.
                            override fun onAnimationCancel(animation: Animator) {
                                animator.removeListener(this)
                            }
                        }
                    )
                    animators.add(animator)
                }
                set.playTogether(animators)
                set.start()
            }
            else -> {
            }
        }
    }

    /**
     * Stops the animations that this helper can start on a view: the tagged PropertyAnimators, a
     * view Animation such as the size animation, and the ViewPropertyAnimator.
     */
    fun cancelAnimations(view: View) {
        clearPendingAnimation(view)
        if (view.animation != null) {
            view.animation.cancel()
        }
        view.animate().cancel()

        // The cast fails for a plain View. The ClassCastException is swallowed, leaving only the
        // view's own animations cancelled. For a ViewGroup, the first child's ViewPropertyAnimator
        // is also cancelled, and so is its own first child's when that child is a group.
        try {
            val group = view as ViewGroup
            val child = group.getChildAt(0)
            if (child != null) {
                child.animate().cancel()

                val grandChild = (child as? ViewGroup)?.getChildAt(0)
                grandChild?.animate()?.cancel()
            }
        } catch (e: ClassCastException) {
        }
    }

    /**
     * Animates one dimension of a view from startSize to endSize, using a SizeAnimation started
     * through startAnimation. With liftUp, a ViewGroup's children fade out first and fade back in
     * after the resize, and finalizeAction runs last. INSTANT mode changes only visibility, never
     * the size.
     */
    fun animateSize(
        view: View,
        startSize: Int,
        endSize: Int,
        orientation: Int,
        animType: AnimationMode,
        duration: Long,
        liftUp: Boolean,
        fade: Boolean,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?
    ) {
        val measuredValue: Int
        val layoutParams = view.layoutParams
        // orientation 0 works on the height, any other value on the width
        measuredValue = if (orientation == 0) {
            // height
            layoutParams.height
        } else {
            layoutParams.width
        }
        // The delta is signed: shrinking from 200 to 0 gives -200, and growing from 0 to 200 gives
        // 200.
        val delta = endSize - startSize
        val visibility: Int = if (fade) {
            INVISIBLE
        } else {
            GONE
        }
        // Modes other than INSTANT and ANIMATE do nothing, and finalizeAction is not called.
        when (animType) {
            AnimationMode.INSTANT -> {
                // A positive endSize shows the view. An endSize of 0 or less hides it, with
                // INVISIBLE when fade is set and GONE otherwise.
                if (endSize > 0) {
                    view.visibility = VISIBLE
                } else {
                    view.visibility = visibility
                }
                finalizeAction?.invoke()
            }
            AnimationMode.ANIMATE -> {
                var moveDuration: Long
                var hideDuration: Long
                val moveUpAction: (() -> Unit)?
                val children: Array<View>
                val hideChildrenAction: (() -> Unit)?
                if (liftUp) {
                    moveDuration = duration / 10
                    hideDuration = duration - 2 * moveDuration
                } else {
                    moveDuration = 0
                    hideDuration = duration
                }
                val doMove: Boolean
                if (liftUp) {
                    val group = view as? ViewGroup
                    // Only a ViewGroup with children can lift up. A plain view or an empty group
                    // falls back to a plain resize, even when liftUp is true.
                    if (group != null && group.childCount > 0) {
                        children = Array(group.childCount) { i ->
                            group.getChildAt(i)
                        }
                        doMove = true
                    } else {
                        doMove = false
                        children = emptyArray()
                    }
                } else {
                    doMove = false
                    children = emptyArray()
                }
                // With children, the step after the resize fades them back in and calls
                // finalizeAction when that fade ends. Without children, the step is finalizeAction
                // itself.
                if (doMove) {
                    val showChildrenAction: () -> Unit = {
                        animateShow(
                            animType,
                            moveDuration,
                            null,
                            finalizeAction,
                            *children
                        )
                    }
                    moveUpAction = showChildrenAction
                } else {
                    moveUpAction = finalizeAction
                }
                // This action runs when the SizeAnimation finishes. It is either the fade-in step
                // or finalizeAction, and it may be null.
                hideChildrenAction =
                    if (moveUpAction != null) moveUpAction else finalizeAction
                // In the resize step, the dimension is first set to startSize with a minimum of 1
                // pixel, so 0 becomes 1. The view is then made visible and the SizeAnimation is
                // started with the resize part of the duration.
                val animateAction: () -> Unit = {
                    val targetHeight =
                        Math.max(1, startSize)
                    if (orientation == 0) {
                        view.layoutParams.height = targetHeight
                    } else {
                        view.layoutParams.width = targetHeight
                    }
                    view.visibility = VISIBLE
                    val animation =
                        SizeAnimation(
                            view,
                            startSize,
                            delta,
                            orientation,
                            endSize,
                            visibility,
                            measuredValue,
                            hideChildrenAction,
                            children
                        )
                    animation.duration = hideDuration
                    if (interpolator != null) {
                        // View animations take an android.view.animation.Interpolator, so a lambda
                        // adapts the TimeInterpolator passed in. With null, the animation keeps
                        // its own default.
                        animation.interpolator = Interpolator { input -> interpolator.getInterpolation(input) }
                    }
                    view.startAnimation(animation)
                }
                // With children, the resize starts only when their fade-out ends, which chains
                // fade-out, resize and fade-in in that order.
                if (doMove) {
                    animateHide(animType,
                        moveDuration,
                        fade,
                        null,
                        animateAction,
                        *children
                    )
                } else {
                    animateAction()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Starts from the view's laid-out size, or from a measured size when that is 0. A view with no
     * parent, or one that is GONE, is skipped, and finalizeAction runs at once.
     */
    fun animateShowMeasured(
        view: View,
        orientation: Int,
        animType: AnimationMode,
        duration: Long,
        fade: Boolean,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?
    ) {
        if (view.parent == null) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        if (view.visibility == GONE) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        val startSize: Int
        if (orientation == 0) {
            // A height of 0 means the view has no laid-out height, so the start uses a measured
            // height after the animations are cancelled.
            if (view.height == 0) {
                cancelAnimations(view)
                startSize = getMeasuredHeightOf(view)
            } else {
                startSize = view.height
                cancelAnimations(view)
            }
        } else {
            if (view.width == 0) {
                cancelAnimations(view)
                startSize = getMeasuredWidthOf(view)
            } else {
                startSize = view.width
                cancelAnimations(view)
            }
        }
        // This runs from the current size down to 0 (endSize 0).
        animateSize(
            view, startSize, 0, orientation,
            animType, duration, false, fade, interpolator,
            finalizeAction
        )
    }

    /**
     * Shows a snack bar. Finds the root layout from the view with the given id, using a
     * [CoordinatorLayout] if one exists, inflates the snack bar and configures its style.
     *
     * @param activity  The parent activity of the snack bar to be shown.
     * @param text The text to display inside the snack bar.
     * @param snackbarDuration The duration of the snack bar to be displayed on screen.
     */
    fun showSnackbar(
        activity: Activity,
        @IdRes anchorId: Int,
        text: String,
        snackbarDuration: Int,
        actionText: String? = null,
        action: (() -> Unit)? = null,
        isError: Boolean = false
    ) {
        // Try to get the root layout from anchor view
        var anchorView: View? = activity.findViewById(anchorId)
        // Walks up from the anchor view. A CoordinatorLayout ends the search, and so does the
        // content FrameLayout; any other FrameLayout met on the way becomes the current candidate,
        // so the highest one wins. For anchor, FrameLayout A, LinearLayout, FrameLayout B,
        // content, the content view is chosen; a CoordinatorLayout between A and B would be chosen
        // instead.
        var targetParent: ViewGroup? = null

        while (anchorView != null) {
            if (anchorView is CoordinatorLayout) {
                // found CoordinatorLayout
                targetParent = anchorView
                break
            }
            if (anchorView is FrameLayout) {
                if (anchorView.id == android.R.id.content) {
                    // found top-level content view
                    targetParent = anchorView
                    break
                }
                else {
                    // keep updating the candidate parent
                    targetParent = anchorView
                }
            }

            // walk up the hierarchy
            anchorView = (anchorView.parent as? View)
        }

        // Reached when the anchor id is not found, or when no FrameLayout or CoordinatorLayout
        // lies above the anchor.
        if (targetParent == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }

        // Inflate the snackbar content layout
        val context = targetParent.context
        val inflater = LayoutInflater.from(context)

        // A theme attribute that is missing reads as -1 here. The material layout is chosen only
        // when both snackbar style attributes are defined.
        val themeAttrs = context.obtainStyledAttributes(
            intArrayOf(R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle)
        )
        val buttonStyleRes = themeAttrs.getResourceId(0, -1)
        val textViewStyleRes = themeAttrs.getResourceId(1, -1)
        themeAttrs.recycle()

        val inflatedRes =
            if (buttonStyleRes != -1 && textViewStyleRes != -1) {
                R.layout.mtrl_layout_snackbar_include
            } else {
                R.layout.design_layout_snackbar_include
            }
        val content = inflater.inflate(inflatedRes, targetParent, false) as SnackbarContentLayout

        // Build the Snackbar
        val snackbar = Snackbar.make(context, targetParent, text, snackbarDuration)

        // The snackbar's view is expected to hold a SnackbarContentLayout as its first child, and
        // both casts throw if the structure differs.
        val tv = ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView
        tv.text = text
        snackbar.duration = snackbarDuration
        // A null action becomes a no-op, so the action button is always shown, labelled with the
        // ok string when no actionText is given. Tapping the button dismisses the snackbar.
        val onAction: () -> Unit = action ?: {}
        snackbar.setAction(actionText ?: StringResources.getString(activity, R.string.ok)) {
            onAction()
        }
        // The action text and the message text both use the grey_0 color.
        val actionColor = FontUtils.getColorCompat(context, R.color.grey_0)
        ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(actionColor)

        // Configure the view
        val snackbarView = snackbar.view

        // Style the message text
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        // Up to five lines of message are shown. When findViewById finds no text view, this
        // styling is skipped.
        textView?.apply {
            maxLines = 5
            setTextColor(FontUtils.getColorCompat(context, R.color.grey_0))
        }

        // Customize the Snackbar background
        val color = if (isError) {
            R.color.red_300
        } else {
            R.color.grey_900
        }
        // The resource is a color that fills the whole background: red for errors and dark grey
        // otherwise.
        snackbarView.setBackgroundResource(color)

        // Replaces any inset listener on the snackbar view with one that consumes all insets. The
        // view therefore does not adjust itself to the system bars, and its children receive no
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(
            snackbarView,
            { _, insets -> WindowInsetsCompat.CONSUMED }
        )

        snackbar.show()
    }

    /**
     * Animates the view from its current size to its measured size along the chosen axis. A GONE
     * view starts at 0. A view without a parent is skipped, and finalizeAction runs at once.
     */
    fun animateHideMeasured(
        view: View,
        orientation: Int,
        animType: AnimationMode,
        duration: Long,
        fade: Boolean,
        interpolator: TimeInterpolator?,
        finalizeAction: (() -> Unit)?
    ) {
        if (view.parent == null) {
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        val startSize: Int
        val endSize: Int
        if (orientation == 0) {
            // A GONE view takes no space, so the animation starts at 0. Otherwise it starts from
            // the laid-out height.
            if (view.visibility != GONE) {
                startSize = view.height
            } else {
                startSize = 0
            }
            cancelAnimations(view)
            // The target size is measured after the animations are cancelled.
            endSize = getMeasuredHeightOf(view)
        } else {
            if (view.visibility != GONE) {
                startSize = view.width
            } else {
                startSize = 0
            }
            cancelAnimations(view)
            endSize = getMeasuredWidthOf(view)
        }
        // The caller's fade value is passed in animateSize's liftUp position, and false in its
        // fade position. With fade set, a ViewGroup's children therefore fade out and back in
        // around the resize. In INSTANT mode, the view becomes VISIBLE when the measured size is
        // positive.
        animateSize(
            view, startSize, endSize, orientation,
            animType, duration, fade, false, interpolator, finalizeAction
        )
    }

    /**
     * Runs the action once, after the next global layout of the view's tree. A null view means the
     * action never runs.
     */
    @JvmStatic
    fun runOnNextLayout(view: View?, action: () -> Unit) {
        if (view == null) {
            return
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on the first callback, so later layouts do not
                    // run the action again.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The action is posted, so it runs after the layout pass and not inside it.
                    view.post(ActionRunnable(action, 2))
                }
            }
        )
    }

    /**
     * Measures the view against the space its parent offers and returns its width and height,
     * margins included.
     */
    fun measureView(view: View): IntArray {
        // 1. if it has a parent, get its measure mode
        // 2. get mode from layout params
        // 3. if it has a grandparent, measure the parent against it
        // 4. it may have no size, so we fall back to its current size
        // 5. margins are added to the measured size
        val viewAsParent = view.parent as View?
        var parentHeightForView: Int
        var parentWidthForView: Int
        // Without a parent, or with a parent that has no layout params, both available sizes are
        // treated as WRAP_CONTENT, which below means unbounded.
        if (viewAsParent == null || viewAsParent.layoutParams == null) {
            // use shallow measurements
            parentHeightForView = LayoutParams.WRAP_CONTENT
            parentWidthForView = LayoutParams.WRAP_CONTENT
        } else {
            // A parent with zero width or height has not been laid out. It is measured exactly to
            // its own parent's current size, so the numbers read next are usable.
            if (viewAsParent.parent != null) {
                val parentAsParent = viewAsParent.parent as View?
                if (parentAsParent != null &&
                    (viewAsParent.width == 0 || viewAsParent.height == 0)
                ) {
                    viewAsParent.measure(
                        MeasureSpec
                            .makeMeasureSpec(parentAsParent.width, MeasureSpec.EXACTLY),
                        MeasureSpec
                            .makeMeasureSpec(parentAsParent.height, MeasureSpec.EXACTLY)
                    )
                }
            }
            // The available space is the parent's measured size minus its padding: a parent 500
            // high with 10 top and 10 bottom padding leaves 480. A WRAP_CONTENT parent reports
            // WRAP_CONTENT instead, meaning unbounded.
            parentHeightForView =
                viewAsParent.measuredHeight - viewAsParent.paddingBottom - viewAsParent.paddingTop
            if (viewAsParent.layoutParams.height == LayoutParams.WRAP_CONTENT) {
                parentHeightForView = viewAsParent.layoutParams.height
            }
            parentWidthForView =
                viewAsParent.measuredWidth - viewAsParent.paddingLeft - viewAsParent.paddingRight
            if (viewAsParent.layoutParams.width == LayoutParams.WRAP_CONTENT) {
                parentWidthForView = viewAsParent.layoutParams.width
            }
        }
        val viewHeight = view.layoutParams.height
        val viewWidth = view.layoutParams.width
        val heightMode: Int
        var heightSize = 0
        // A WRAP_CONTENT view gets AT_MOST the available space, or UNSPECIFIED when the parent is
        // itself unbounded.
        if (viewHeight == LayoutParams.WRAP_CONTENT) {
            heightMode =
                if (parentHeightForView == LayoutParams.WRAP_CONTENT) {
                    MeasureSpec.UNSPECIFIED
                } else {
                    MeasureSpec.AT_MOST
                }
            heightSize = parentHeightForView
        } else if (viewHeight == LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT becomes EXACTLY the available space. When that space is unbounded, the
            // size stays 0.
            heightMode = MeasureSpec.EXACTLY
            if (parentHeightForView >= 0) {
                heightSize = parentHeightForView
            }
        } else {
            // A fixed size becomes EXACTLY that size, capped by the parent. For example, 600 in a
            // 480 space gives 480, while with an unbounded parent 600 is kept.
            heightMode = MeasureSpec.EXACTLY
            heightSize = if (parentHeightForView < 0) {
                viewHeight
            } else {
                Math.min(viewHeight, parentHeightForView)
            }
        }
        val widthMode: Int
        var widthSize = 0
        if (viewWidth == LayoutParams.WRAP_CONTENT) {
            widthMode =
                if (parentWidthForView == LayoutParams.WRAP_CONTENT) {
                    MeasureSpec.UNSPECIFIED
                } else {
                    MeasureSpec.AT_MOST
                }
            widthSize = parentWidthForView
        } else if (viewWidth == LayoutParams.MATCH_PARENT) {
            widthMode = MeasureSpec.EXACTLY
            if (parentWidthForView >= 0) {
                widthSize = parentWidthForView
            }
        } else {
            widthMode = MeasureSpec.EXACTLY
            widthSize = if (parentWidthForView < 0) {
                viewWidth
            } else {
                Math.min(viewWidth, parentWidthForView)
            }
        }
        // Negative sizes, such as WRAP_CONTENT (-2) carried into an UNSPECIFIED spec, are raised
        // to 0 before the spec is built.
        val measureSpecH = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), heightMode)
        val measureSpecW = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize), widthMode)
        view.measure(measureSpecW, measureSpecH)
        var finalWidth = view.measuredWidth
        var finalHeight = view.measuredHeight
        // For a view that was never laid out, the fallback size is also 0.
        if (finalWidth == 0) {
            finalWidth = view.width
        }
        if (finalHeight == 0) {
            finalHeight = view.height
        }
        val lp = view.layoutParams
        if (lp != null) {
            // Margins are included, so the result is the space the view takes in its parent: a
            // view 100 wide with 8 and 8 margins gives 116.
            if (lp is MarginLayoutParams) {
                val margins: MarginLayoutParams = lp
                finalHeight += margins.bottomMargin + margins.topMargin
                finalWidth += margins.leftMargin + margins.rightMargin
            }
        }
        // Index 0 holds the width and index 1 the height.
        return intArrayOf(finalWidth, finalHeight)
    }

    /**
     * Runs a full measure pass, which updates the view's measured size, and keeps only the width.
     * Calling both this and getMeasuredHeightOf measures the view twice.
     */
    fun getMeasuredWidthOf(v: View): Int {
        return measureView(v)[0]
    }

    /**
     * Runs a full measure pass and keeps only the height.
     */
    @JvmStatic
    fun getMeasuredHeightOf(v: View): Int {
        return measureView(v)[1]
    }

    /**
     * Turns a ButtonStyle into the button's background and tints. For any type except NO_OVERRIDE,
     * it builds a GradientDrawable with a color, corner radii, an optional stroke and optional
     * insets, and sets it while keeping the view's padding. NO_OVERRIDE only sets the view's
     * backgroundTint. Defaults are written back into style, and attrs is not read here.
     */
    fun applyButtonStyle(
        attrs: AttributeSet?,
        view: ButtonView,
        style: ButtonStyle
    ) {
        if (view !is View) {
            return
        }
        val context = view.context
        val bTopLeft: Boolean
        val bTopRight: Boolean
        val bBottomLeft: Boolean
        val bBottomRight: Boolean
        // A sides value of 0 rounds all corners; otherwise each bit selects one corner. For
        // example, 3 rounds the top two corners and 12 the bottom two.
        if (style.sides == 0) {
            bTopLeft = true
            bTopRight = true
            bBottomLeft = true
            bBottomRight = true
        } else {
            bBottomRight = ((style.sides and 8) == 8)
            bTopLeft = ((style.sides and 1) == 1)
            bTopRight = ((style.sides and 2) == 2)
            bBottomLeft = ((style.sides and 4) == 4)
        }

        val buttonType = style.buttonType
        var strokeWidth = 0
        var strokeColor: ColorStateList? = null
        // Each type supplies a stroke width, a stroke color and a top color. It sets a background
        // tint only when the style has none, so an XML buttonBackgroundTint wins over the type's
        // color. Types without a branch, NO_OVERRIDE among them, leave all of these unset.
        when (buttonType) {
            ButtonView.ButtonType.AMBER -> {
                strokeWidth =
                    context.resources.getDimensionPixelOffset(R.dimen.button_default_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources
                        .getColorStateList(context, R.color.buttons_background_amber)
                }
                strokeColor = AppCompatResources
                    .getColorStateList(context, R.color.button_amber_stroke_color)
                style.topColor = AppCompatResources
                    .getColorStateList(context, R.color.button_amber_top_color)
            }
            // These eight types share one branch, which picks each type's resources through the
            // identity checks below.
            ButtonView.ButtonType.DEFAULT_STYLE, ButtonView.ButtonType.DARKER, ButtonView.ButtonType.DIMMED, ButtonView.ButtonType.CANCEL, ButtonView.ButtonType.CANCEL_STRONGER, ButtonView.ButtonType.OPAQUE, ButtonView.ButtonType.OPAQUE_INVERSE, ButtonView.ButtonType.WHITE_TRANSLUSCENT -> {
                if (buttonType === ButtonView.ButtonType.DEFAULT_STYLE) {
                    strokeWidth =
                        context.resources.getDimensionPixelOffset(R.dimen.button_transparent_stroke)
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources
                            .getColorStateList(context, R.color.buttons_background)
                    }
                    strokeColor = AppCompatResources
                        .getColorStateList(context, R.color.button_transparent_stroke_color)
                    style.topColor = AppCompatResources
                        .getColorStateList(context, R.color.button_transparent_top_color)
                } else if (buttonType === ButtonView.ButtonType.DARKER) {
                    strokeWidth = context.resources
                        .getDimensionPixelOffset(R.dimen.button_transparent_darker_stroke)
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources
                            .getColorStateList(context, R.color.buttons_background_darker)
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context,
                        R.color.button_transparent_darker_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context,
                        R.color.button_transparent_darker_top_color
                    )
                } else if (buttonType === ButtonView.ButtonType.CANCEL) {
                    strokeWidth =
                        context.resources.getDimensionPixelOffset(R.dimen.button_cancel_stroke)
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources
                            .getColorStateList(context, R.color.buttons_background_cancel)
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context, R.color.button_cancel_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context, R.color.button_cancel_top_color
                    )
                } else if (buttonType === ButtonView.ButtonType.CANCEL_STRONGER) {
                    strokeWidth = context.resources
                        .getDimensionPixelOffset(R.dimen.button_cancel_stronger_stroke)
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources
                            .getColorStateList(context, R.color.buttons_background_cancel_stronger)
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context, R.color.button_cancel_stronger_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context, R.color.button_cancel_stronger_top_color
                    )
                } else if (buttonType === ButtonView.ButtonType.OPAQUE) {
                    strokeWidth =
                        context.resources.getDimensionPixelOffset(R.dimen.button_opaque_stroke)
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources.getColorStateList(
                            context, R.color.buttons_background_opaque
                        )
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context, R.color.button_opaque_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context, R.color.buttons_background_opaque_top_color
                    )
                } else if (buttonType === ButtonView.ButtonType.OPAQUE_INVERSE) {
                    strokeWidth = context.resources.getDimensionPixelOffset(
                        R.dimen.button_opaque_inverse_stroke
                    )
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources.getColorStateList(
                            context, R.color.buttons_background_opaque_inverse
                        )
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context, R.color.button_opaque_inverse_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context, R.color.buttons_background_opaque_inverse_top_color
                    )
                } else if (buttonType === ButtonView.ButtonType.DIMMED) {
                    strokeWidth =
                        context.resources.getDimensionPixelOffset(R.dimen.button_dimmed_stroke)
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources.getColorStateList(
                            context, R.color.buttons_background_dimmed
                        )
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context, R.color.button_dimmed_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context, R.color.button_dimmed_top_color
                    )
                } else if (buttonType === ButtonView.ButtonType.WHITE_TRANSLUSCENT) {
                    strokeWidth = context.resources.getDimensionPixelOffset(
                        R.dimen.button_white_translucent_stroke
                    )
                    if (style.backgroundTint == null) {
                        style.backgroundTint = AppCompatResources.getColorStateList(
                            context, R.color.buttons_background_white_translucent
                        )
                    }
                    strokeColor = AppCompatResources.getColorStateList(
                        context, R.color.button_white_translucent_stroke_color
                    )
                    style.topColor = AppCompatResources.getColorStateList(
                        context, R.color.button_white_translucent_top_color
                    )
                }
            }
            ButtonView.ButtonType.THEMABLE_NEUTRAL_OUTLINE -> {
                strokeWidth = context.resources.getDimensionPixelOffset(
                    R.dimen.button_themable_neutral_outline_stroke
                )
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_themable_neutral_outline_background
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.buttons_themable_neutral_outline_top_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context, R.color.buttons_themable_neutral_outline_top_color
                )
            }
            ButtonView.ButtonType.THEMABLE_DEFAULT -> {
                strokeWidth = context.resources
                    .getDimensionPixelOffset(R.dimen.button_themable_default_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_themable_default_background
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_default_stroke_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_default_top_color
                )
            }
            ButtonView.ButtonType.THEMABLE_NEUTRAL -> {
                strokeWidth =
                    context.resources.getDimensionPixelOffset(R.dimen.button_themable_neutral_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_themable_neutral_background
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_neutral_stroke_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_neutral_top_color
                )
            }
            ButtonView.ButtonType.THEMABLE_OPAQUE -> {
                strokeWidth =
                    context.resources.getDimensionPixelOffset(R.dimen.button_themable_opaque_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_themable_opaque_background
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_opaque_stroke_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context, R.color.buttons_themable_opaque_top_color
                )
            }
            ButtonView.ButtonType.SPLASHSCREEN_CANCEL -> {
                strokeWidth = context.resources
                    .getDimensionPixelOffset(R.dimen.splashscreen_cancel_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_splashscreen_background_cancel
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.splashscreen_cancel_stroke_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context,  R.color.buttons_splashscreen_cancel_top
                )
            }
            ButtonView.ButtonType.SPLASHSCREEN_THEMABLE_NEUTRAL -> {
                strokeWidth = context.resources
                    .getDimensionPixelOffset(R.dimen.splashscreen_neutral_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_splashscreen_themable_neutral_background
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.splashscreen_themable_neutral_stroke_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context, R.color.buttons_splashscreen_themable_neutral_top
                )
            }
            ButtonView.ButtonType.VALIDATE -> {
                strokeWidth =
                    context.resources.getDimensionPixelOffset(R.dimen.button_validate_stroke)
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources
                        .getColorStateList(context, R.color.buttons_background_validate)
                }
                strokeColor = AppCompatResources
                    .getColorStateList(context, R.color.button_validate_stroke_color)
                style.topColor = AppCompatResources
                    .getColorStateList(context, R.color.button_validate_top_color)
            }
            ButtonView.ButtonType.THEMABLE_VISUALIZATION -> {
                strokeWidth = context.resources.getDimensionPixelOffset(
                    R.dimen.button_themable_visualization_stroke
                )
                if (style.backgroundTint == null) {
                    style.backgroundTint = AppCompatResources.getColorStateList(
                        context, R.color.buttons_themable_visualization_background
                    )
                }
                strokeColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_visualization_stroke_color
                )
                style.topColor = AppCompatResources.getColorStateList(
                    context, R.color.button_themable_visualization_top_color
                )
            }
            else -> {
            }
        }

        // if another stroke color was actually set
        val strokeColorOverride = style.strokeColorOverride
        // An explicit stroke color in the style replaces the type's color.
        if (strokeColorOverride != null) {
            strokeColor = strokeColorOverride
        }

        // if another stroke width was actually set
        val strokeWidthOverride = style.strokeWidthOverride
        // Any width of 0 or more replaces the type's width, while the -1 default keeps it.
        if (strokeWidthOverride > -1) {
            strokeWidth = strokeWidthOverride
        }
        if (style.buttonType !== ButtonView.ButtonType.NO_OVERRIDE) {
            val gd = GradientDrawable()
            // Every shape other than OVAL is drawn as a rectangle, with its corners taken from the
            // radius below.
            if (style.shape === ButtonView.ButtonShape.OVAL) {
                gd.shape = GradientDrawable.OVAL
            } else {
                gd.shape = GradientDrawable.RECTANGLE
            }
            var bgTint: ColorStateList? = style.backgroundTint
            // When neither the style nor the type gives a tint, a grey tint color is used.
            if (bgTint == null) {
                bgTint = AppCompatResources
                    .getColorStateList(context, R.color.grey_0_fortinting)
            }
            gd.setColor(bgTint)
            var cornerRadius = style.cornerRadius
            // Without an explicit radius, the shape picks a dimension resource. Any other shape,
            // such as DEFAULT_SHAPE or OVAL, gets 0.
            if (cornerRadius <= -1) {
                if (style.shape === ButtonView.ButtonShape.SLIGHTLY_ROUNDED) {
                    cornerRadius = context.resources
                        .getDimensionPixelOffset(R.dimen.button_slightly_rounded_radius)
                } else if (style.shape === ButtonView.ButtonShape.ROUNDED) {
                    cornerRadius =
                        context.resources.getDimensionPixelOffset(R.dimen.button_rounded_radius)
                } else if (style.shape === ButtonView.ButtonShape.ROUNDER) {
                    cornerRadius =
                        context.resources.getDimensionPixelOffset(R.dimen.button_rounder_radius)
                } else {
                    cornerRadius = 0
                }
            }
            applyCornerRadii(
                gd,
                cornerRadius.toFloat(),
                bTopLeft,
                bTopRight,
                bBottomLeft,
                bBottomRight
            )
            // The stroke is drawn only when all three hold: drawStroke is set, the width is
            // positive and there is a color. A width override of 0 therefore removes the stroke.
            if (style.drawStroke && strokeWidth > 0 && strokeColor != null) {
                gd.setStroke(strokeWidth, strokeColor)
            }
            // Padding is set to zero before the background is set, and setBackgroundKeepPadding
            // then keeps those zeros.
            if (style.noPadding) {
                view.setPadding(0, 0, 0, 0)
            }
            // Insets shrink the drawn shape inside the view: the horizontal dimension on the left
            // and right, and the vertical dimension on the top and bottom. The view's padding does
            // not change.
            if (style.insets) {
                val verticalInsets = context.resources.getDimensionPixelOffset(R.dimen.button_insets_vertical)
                val horizontalInsets = context
                    .resources.getDimensionPixelOffset(R.dimen.button_insets_horizontal)
                val ids = InsetDrawable(
                    gd, horizontalInsets,
                    verticalInsets, horizontalInsets, verticalInsets
                )
                setBackgroundKeepPadding(view, ids)
            } else {
                setBackgroundKeepPadding(view, gd)
            }
        } else {
            // NO_OVERRIDE keeps the existing background and only tints it. The tint is null when
            // none was given.
            view.backgroundTint = style.backgroundTint
        }
        // When no drawableTint was given, it follows topColor, which is null for types without a
        // branch.
        if (style.useTopColor) {
            if (style.drawableTint == null) {
                style.drawableTint = style.topColor
            }
        }
        // The drawable tint is set on the view even when it is null.
        view.drawableTint = style.drawableTint
        // setTopColor is called only when the view's isTopColorAllowed returns false.
        if (style.useTopColor) {
            if (!view.isTopColorAllowed()) {
                view.setTopColor(style.topColor)
            }
        }
    }

    /**
     * Styles a button from code with the given type and shape. The fresh ButtonStyle keeps its
     * defaults: all corners rounded, the radius taken from the shape, no stroke because drawStroke
     * starts false, no insets, and the top color used.
     */
    fun applyStyles(
        view: ButtonView,
        viewStyle: ButtonView.ButtonType,
        shapeStyle: ButtonView.ButtonShape
    ) {
        val style = ButtonStyle()
        style.buttonType = viewStyle
        style.shape = shapeStyle
        applyButtonStyle(null, view, style)
    }

    /**
     * Changes the text with a 200 ms resize animation instead of a fade.
     */
    fun setTextWithoutFade(textView: TextView, text: CharSequence?) {
        setTextAnimated(textView, text, 200, false, null)
    }

    /**
     * Changes the text with a 200 ms cross-fade: 100 ms fading out, then 100 ms fading in.
     */
    fun setTextWithFade(textView: TextView, text: CharSequence?) {
        setTextAnimated(textView, text, 200, true, null)
    }

    /**
     * Replaces a TextView's text with an animation: either a cross-fade, or a resize of the view
     * around the new text. finalizeAction runs once the change has finished.
     */
    fun setTextAnimated(
        view: TextView,
        text: CharSequence?,
        duration: Long,
        crossFade: Boolean,
        finalizeAction: (() -> Unit)?
    ) {
        // Any running fade or resize is stopped before the text is compared.
        cancelAnimations(view)
        // Equal text needs no change, and a view left partly transparent is only faded back in.
        // finalizeAction runs at once, without waiting for that fade.
        if (view.text == text) {
            // do a fade in anyways, just in case
            if (crossFade && view.alpha < 1f) {
                val animator = ViewAnimator.FACTORY.create(
                    view,
                    AnimationType.ALPHA_IN
                )
                animator.setMode(AnimationMode.ANIMATE)
                animator.start()
            }
            if (finalizeAction != null) {
                finalizeAction()
            }
            return
        }
        if (crossFade) {
            // Each half gets half the duration, so 200 gives 100 ms out and 100 ms in.
            val fadeDuration = duration / 2
            val fadeOutAction: (() -> Unit)? = {

                // fade in now
                setTextSafely(view, text)
                val fadeinAnimator = ViewAnimator.FACTORY.create(
                    view,
                    AnimationType.ALPHA_IN
                )
                fadeinAnimator.duration = fadeDuration
                fadeinAnimator.onEnd = finalizeAction
                fadeinAnimator.start()
            }
            // fade out first
            val fadeOutAnimator = ViewAnimator.FACTORY.create(
                view,
                AnimationType.ALPHA_OUT
            )
            fadeOutAnimator.duration = fadeDuration
            // The view is hidden when the fade-out ends. The next step then sets the new text and
            // starts an ALPHA_IN animator, whose end calls finalizeAction.
            fadeOutAnimator.hideOnEnd = true
            fadeOutAnimator.onEnd = fadeOutAction
            fadeOutAnimator.start()
        } else {
            // measuring before anything is done to TextView
            val inPairs = measureView(view)
            // These are the width and height with the old text, margins included.
            val startWidth = inPairs[0]
            val startHeight = inPairs[1]
            val previousText = view.text
            val previousLCC = view.lineCount
            // The new text is set only briefly, to read its line count and its size.
            view.setText(text)
            val lcc = view.lineCount
            val pairs = measureView(view)
            val endWidth = pairs[0]
            val endHeight = pairs[1]
            // The old text is padded with one newline per added line, so it already has the new
            // line count while it is still shown. For example, old text of 1 line and new text of
            // 3 lines give the old text plus two newlines.
            val difference = lcc - previousLCC
            var newText: CharSequence = previousText
            if (difference > 0) {
                val builder = StringBuilder(previousText)
                for (i in 0 until difference) {
                    builder.append('\n')
                }
                newText = builder.toString()
            }
            // restore the previous text, padded to the new line count
            view.setText(newText)
            // A width of 0 or less with non-empty text means the view has not been laid out. The
            // whole call is retried after the next layout, and nothing else happens now.
            if (endWidth <= 0 && text != null && text.length > 0) {
                runOnNextLayout(view, {
                    setTextAnimated(
                        view,
                        text,
                        duration,
                        crossFade,
                        finalizeAction
                    )
                })
                return
            }
            // Sizes are compared with margins included, and equal sizes need no animation.
            val resizeWidth = startWidth != endWidth
            val resizeHeight = startHeight != endHeight

            // When the text gets narrower, the new text goes in now and the width shrinks around
            // it. Otherwise the text is set by the action handed to the resize as its final step.
            // Either way finalizeAction runs last.
            val afterTextChangedAction: (() -> Unit)?
            if (startWidth > endWidth) {
                // if the text is getting narrower, do not animate the width to zero, but set text before animating
                setTextSafely(view, text)
                afterTextChangedAction = finalizeAction
            } else {
                afterTextChangedAction = {
                    setTextSafely(view, text)
                    finalizeAction?.invoke()
                }
            }
            // When the width changes, the width resize carries the text-setting action as its end
            // step.
            val beforeWidthChangeAction: (() -> Unit)? = if (resizeWidth) {
                afterTextChangedAction
            } else {
                null
            }

            // the height change uses the action only when the width does not change
            val beforeHeightChangeAction: (() -> Unit)? = if (resizeHeight && !resizeWidth) {
                afterTextChangedAction
            } else {
                null
            }

            // means neither height or width changed
            if (!resizeWidth && !resizeHeight) {
                // With no size change, the text is set here. afterTextChangedAction then runs at
                // once, setting the text again and calling finalizeAction.
                setTextSafely(view, text)
                if (afterTextChangedAction != null) {
                    afterTextChangedAction()
                }
            }
            // Width takes precedence: when both dimensions change, only the width is animated,
            // with orientation 1. The height is animated only when the width stays the same.
            if (resizeWidth) {
                animateSize(view, startWidth, endWidth, 1,
                    AnimationMode.ANIMATE, duration, false, false, null,
                    beforeWidthChangeAction
                )
            } else if (resizeHeight) {
                animateSize(view, startHeight, endHeight, 0,
                    AnimationMode.ANIMATE, duration, false, false, null,
                    beforeHeightChangeAction
                )
            }
        }
    }

    /**
     * Resource ids View.NO_ID (-1) and 0 return null without a lookup. Any other id goes to
     * ContextCompat.getDrawable.
     */
    @JvmStatic
    fun getDrawableOrNull(context: Context, @DrawableRes drawableRes: Int): Drawable? {
        return if (drawableRes == View.NO_ID || drawableRes == 0) {
            null
        } else ContextCompat.getDrawable(context, drawableRes)
    }

    /**
     * Removes the background while keeping the view's padding.
     */
    @JvmStatic
    fun clearBackground(view: View) {
        setBackgroundKeepPadding(view, null)
    }
}
