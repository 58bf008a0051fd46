/*
 * Slider handler that stores the new contrast as a Float under CONTRAST_VALUE, tells the settings
 * listener, and reapplies contrast only while the session is active.
 */
package app.home

import app.AppComponents
import com.google.android.material.slider.Slider
import prefs.Preferences

class ContrastSliderChanged(private val owner: SettingsFragment) : Function2<Slider, Double, Unit> {
    override fun invoke(slider: Slider, value: Double) {
        Preferences.putFloat(owner.activity!!, "CONTRAST_VALUE", value.toFloat())
        owner.listener?.onSettingsChanged()
        if (AppComponents.session().isActive) {
            AppComponents.session().applyContrast()
        }
    }
}
