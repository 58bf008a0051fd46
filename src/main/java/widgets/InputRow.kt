/*
 * Inflates an item_input_row layout into a row that holds a label and an AutoCompleteTextView.
 * Rows are built only through create, which fills the label and hint and merges any focus
 * listeners into one.
 */
package widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.talrerel.osmose.android.pergosolar.R

/**
 * A labelled text input with suggestions.
 */
class InputRow private constructor(private val root: View) {
    private val input: AutoCompleteTextView = root.findViewById(R.id.item_input_row_input)

    fun input() = input

    fun root() = root

    companion object {
        /**
         * Inflates with attachToRoot false, so the caller adds root() to the container. All focus
         * listeners run in the order given on each focus change; with an empty list none is set.
         */
        fun create(container: ViewGroup, label: String, hint: String?, vararg focusListeners: View.OnFocusChangeListener): InputRow {
            val row = InputRow(LayoutInflater.from(container.context).inflate(R.layout.item_input_row, container, false))
            row.root.findViewById<TextView>(R.id.item_input_row_label).text = label
            row.input.hint = hint
            if (focusListeners.isNotEmpty()) {
                row.input.setOnFocusChangeListener { view, hasFocus -> focusListeners.forEach { it.onFocusChange(view, hasFocus) } }
            }
            return row
        }
    }
}
