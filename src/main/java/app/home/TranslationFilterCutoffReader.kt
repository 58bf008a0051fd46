/*
 * Reads the translation filter value stored under TRANSLATION_FILTER_MINCUTOFF by
 * TranslationFilterSliderChanged.
 */
package app.home

import android.content.Context
import app.filter.FilterPrefs

class TranslationFilterCutoffReader : Function1<Context, Double> {
    override fun invoke(context: Context): Double = FilterPrefs.getDouble(context, "TRANSLATION_FILTER_MINCUTOFF")
}
