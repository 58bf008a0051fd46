/*
 * Reads back the CONTRAST_VALUE float written by ContrastSliderChanged, widened to Double.
 */
package app.home

import android.content.Context
import prefs.Preferences

class ContrastValueReader : Function1<Context, Double> {
    override fun invoke(context: Context): Double = Preferences.getFloat(context, "CONTRAST_VALUE").toDouble()
}
