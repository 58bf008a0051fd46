/*
 * Lists videos in a RecyclerView as one plain TextView per row, and hands the tapped video to
 * onPlay. setItems replaces the whole list and redraws every row.
 */
package app.videos

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.core.model.objects.server.Video

/**
 * The videos of a furniture; a tap plays one.
 */
class VideoAdapter(private val onPlay: (Video) -> Unit) : RecyclerView.Adapter<VideoAdapter.Holder>() {
    open inner class Item

    inner class VideoItem(val value: Video?) : Item()

    val items = ArrayList<Item>()

    fun setItems(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every item must be a VideoItem; any other Item subtype fails this cast.
        val video = (items[position] as VideoItem).value
        (holder.itemView as TextView).apply {
            // The row shows the title, or the URL when the title is null. A null video leaves the
            // row blank, and tapping it does nothing.
            text = video?.title ?: video?.url
            setOnClickListener { video?.let(onPlay) }
        }
    }

    override fun getItemCount() = items.size

    class Holder(view: TextView) : RecyclerView.ViewHolder(view)
}
