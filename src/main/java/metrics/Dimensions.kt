package metrics

import android.content.Context
import android.util.TypedValue

object Dimensions {
    /**
     * The value in the TypedValue unit, in pixels.
     */
    fun convert(context: Context, unit: Int, value: Float) =
        TypedValue.applyDimension(unit, value, context.resources.displayMetrics)
}
