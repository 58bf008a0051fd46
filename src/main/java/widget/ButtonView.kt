package widget

import android.content.res.ColorStateList

/**
 * A view styled by ViewHelper.applyStyle from its buttonType and buttonShape attributes.
 */
interface ButtonView {
    /**
     * The styles of attr buttonType, by ordinal.
     */
    enum class ButtonType {
        NO_OVERRIDE,
        DEFAULT_STYLE,
        DARKER,
        DIMMED,
        CANCEL,
        CANCEL_STRONGER,
        OPAQUE,
        OPAQUE_INVERSE,
        WHITE_TRANSLUSCENT,
        AMBER,
        VALIDATE,
        THEMABLE_DEFAULT,
        THEMABLE_NEUTRAL,
        THEMABLE_NEUTRAL_OUTLINE,
        THEMABLE_OPAQUE,
        THEMABLE_VISUALIZATION,
        SPLASHSCREEN_CANCEL,
        SPLASHSCREEN_THEMABLE_NEUTRAL
    }

    /**
     * The shapes of attr buttonShape, by ordinal.
     */
    enum class ButtonShape {
        DEFAULT_SHAPE,
        SLIGHTLY_ROUNDED,
        ROUNDED,
        ROUNDER,
        OVAL
    }

    var backgroundTint: ColorStateList?

    var drawableTint: ColorStateList?

    /**
     * True while the view's text color is its own, which a style's top color does not replace.
     */
    fun isTopColorAllowed(): Boolean

    fun setTopColor(color: ColorStateList?)
}
