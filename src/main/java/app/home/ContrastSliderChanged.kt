package app.home

import app.core.AppComponent
import app.prefs.AppPreferences
import app.widget.Slider

class ContrastSliderChanged(private val owner: SettingsFragment) : Function2<Slider, Double, Unit> {
    override fun invoke(p1: Slider, p2: Double) {
        // The value is stored whether or not a session is running.
        AppPreferences.setFloat(owner.activity!!, "CONTRAST_VALUE", p2.toFloat())
        owner.listener?.onSliderChanged(p1)
        // applyContrast runs only on an active session.
        if (AppComponent.session().isActive) {
            AppComponent.session().applyContrast()
        }
    }
}
