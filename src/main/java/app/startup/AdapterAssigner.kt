/*
 * Attaches each suggestion adapter to the input stored under the same key, but only where that
 * input is an autocomplete field.
 */
package app.startup

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText

/** Assigns the adapters of the fields. */
internal class AdapterAssigner(private val inputs: Map<FieldKey, EditText>) :
  (Map<FieldKey, ArrayAdapter<String>>) -> Unit {
  override fun invoke(adapters: Map<FieldKey, ArrayAdapter<String>>) {
    if (inputs.isNotEmpty()) {
      for ((key, adapter) in adapters) {
        val input = inputs[key]
        // Keys with no input, and plain EditText inputs, are skipped.
        if (input is AutoCompleteTextView) {
          input.setAdapter(adapter)
        }
      }
    }
  }
}
