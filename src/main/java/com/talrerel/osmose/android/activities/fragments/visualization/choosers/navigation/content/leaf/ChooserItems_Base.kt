package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.ui.actions.LayoutChangeListener

/**
 * The list of a chooser's items; the selected one stays in view when the list is laid out again.
 */
class ChooserItems_Base : Fragment() {
    var selected = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply {
            adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, requireArguments().getStringArrayList(ITEMS_KEY)!!)
            setOnItemClickListener { _, _, position, _ -> selected = position }
            addOnLayoutChangeListener(LayoutChangeListener(this@ChooserItems_Base, 1))
        }

    companion object {
        private const val ITEMS_KEY = "ChooserItemsKey"

        fun newInstance(items: List<String>) = ChooserItems_Base().apply { arguments = bundleOf(ITEMS_KEY to ArrayList(items)) }

        @JvmStatic
        fun onItemsLayoutChanged(chooser: ChooserItems_Base) {
            (chooser.view as ListView?)?.setSelection(chooser.selected)
        }
    }
}
