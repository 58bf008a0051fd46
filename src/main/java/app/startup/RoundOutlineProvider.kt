package app.startup

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * A [ViewOutlineProvider] that applies a single rounded rectangle outline to the given view.
 *
 * @param radius the radius used to style the rounded outline.
 */
class RoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
  override fun getOutline(
    view: View,
    outline: Outline,
  ) {
    // The bounds come from the view's current width and height, so the outline spans the whole
    // view.
    outline.setRoundRect(0, 0, view.width, view.height, radius)
  }
}
