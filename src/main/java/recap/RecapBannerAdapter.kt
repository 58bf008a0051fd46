/*
 * Shows each recap item's title in a plain TextView that is itemPx wide and wraps its height.
 * setItems replaces the whole list and redraws every row.
 */
package recap

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import items.RecapItem

/**
 * The items of the top bar's recap banner, each itemPx wide.
 */
class RecapBannerAdapter(private val fragment: Fragment, private val itemPx: Int) : RecyclerView.Adapter<RecapBannerAdapter.Holder>() {
    inner class Item(val value: RecapItem)

    /**
     * Changes made to this list directly, rather than through setItems, are not reported to the
     * recycler.
     */
    val items = ArrayList<Item>()

    fun setItems(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The width comes from itemPx, so every row is the same width whatever its title's length.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(itemPx, ViewGroup.LayoutParams.WRAP_CONTENT) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as TextView).text = items[position].value.title
    }

    override fun getItemCount() = items.size

    class Holder(view: TextView) : RecyclerView.ViewHolder(view)
}
