/*
 * Builds a TalrerelButton with the text, a start icon and the click listener, and wraps it in a
 * Button.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.talrerel.osmose.android.util.views.TalrerelButton

/**
 * Builds the text-and-icon buttons of a screen.
 */
object ButtonFactory {
    /**
     * The button takes the container's context but is not added to the container; the caller
     * places button.view.
     */
    fun createButton(
        inflater: LayoutInflater,
        container: ViewGroup,
        text: String,
        @DrawableRes icon: Int,
        listener: View.OnClickListener
    ) = Button(TalrerelButton(container.context).apply {
        this.text = text
        // The relative start slot puts the icon on the left in left-to-right layouts and on the
        // right in right-to-left ones.
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        setOnClickListener(listener)
    })

    class Button(val view: TalrerelButton)
}
