/*
 * Builds the settings dialog's content view for the given context. Each of its two sliders starts
 * at a stored value. On every change, the slider passes its new value as a double, together with
 * the slider's context, to a change handler built around the settings fragment.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.filter.FilterPrefs
import com.google.android.material.slider.Slider
import com.talrerel.osmose.android.pergosolar.R

/**
 * Builds the AR filter sliders of the settings dialog, with the dialog's context.
 */
class SettingsDialogCallback(private val fragment: SettingsFragment) : (Context) -> View {
    override fun invoke(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_settings, null, false)
        view.findViewById<Slider>(R.id.dialog_settings_rotation).apply {
            // The rotation start is read straight from FilterPrefs, while the translation start
            // goes through a reader.
            value = FilterPrefs.getDouble(context, "ROTATION_FILTER_DCUTOFF").toFloat()
            addOnChangeListener { slider, value, _ -> RotationFilterSliderChanged(fragment)(slider.context, value.toDouble()) }
        }
        view.findViewById<Slider>(R.id.dialog_settings_translation).apply {
            value = TranslationFilterCutoffReader()(context).toFloat()
            addOnChangeListener { slider, value, _ -> TranslationFilterSliderChanged(fragment)(slider.context, value.toDouble()) }
        }
        return view
    }
}
