package app.home

import android.content.Context
import app.filter.FilterPrefs

class TranslationFilterCutoffReader : Function1<Context, Double> {
    /**
     * Reads the key TranslationFilterSliderChanged writes; both must use the same key.
     */
    override fun invoke(p1: Context): Double = FilterPrefs.getDouble(p1, "TRANSLATION_FILTER_MINCUTOFF")
}
