/*
 * Reads strings from a fragment and shows dialogs whose view the caller builds.
 */
package ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    @JvmStatic
    fun getString(fragment: Fragment, @StringRes id: Int): String = fragment.getString(id)

    /**
     * Shows a dialog whose content the callback builds.
     */
    @JvmStatic
    fun showDialog(context: Context, fragmentManager: FragmentManager, callback: (Context) -> View, cancelable: Boolean) {
        ContentDialog().apply {
            // Set before show, so it is in place when onCreateDialog runs.
            content = callback
            isCancelable = cancelable
        }.show(fragmentManager, "ContentDialog")
    }

    class ContentDialog : DialogFragment() {
        /**
         * Held only in this instance and not in the fragment's arguments. When it is null,
         * onCreateDialog shows an AlertDialog with no view.
         */
        var content: ((Context) -> View)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(requireContext())
            content?.let { builder.setView(it(requireContext())) }
            return builder.create()
        }
    }
}
