/*
 * Each tab is one text row; ArrayAdapter's simple row uses toString, so a row shows the tab type's
 * enum name.
 */
package adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs

/**
 * Lists a furniture's description tabs.
 */
class FurnitureTabsAdapter(context: Context, items: List<TabItem>) :
    ArrayAdapter<FurnitureTabsAdapter.TabItem>(context, android.R.layout.simple_list_item_1, items) {
    data class TabItem(val type: FurnitureDescTabs, val position: Int) {
        override fun toString() = type.name
    }
}
