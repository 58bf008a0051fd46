/*
 * Slider handler that saves the rotation filter value under ROTATION_FILTER_DCUTOFF, then asks the
 * settings fragment to propagate the filter change.
 */
package app.home

import android.content.Context
import app.filter.FilterPrefs

class RotationFilterSliderChanged(private val owner: SettingsFragment) : Function2<Context, Double, Unit> {
    override fun invoke(context: Context, value: Double) {
        FilterPrefs.putDouble(context, value, "ROTATION_FILTER_DCUTOFF")
        owner.notifyFilterChanged()
    }
}
