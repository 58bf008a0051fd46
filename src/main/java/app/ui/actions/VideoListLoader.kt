/*
 * Fills the video tool for the furniture whose id is in the fragment arguments. It loads that
 * furniture, fills its related data and wraps each video as an adapter item. Two or more videos go
 * to the visible list. Exactly one video hides the list and is played directly in single-video
 * mode. No videos hide the list with single mode off.
 */
package app.ui.actions

import app.ui.views.ViewVisibility
import app.videos.VideoAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.ToolVideos
import com.talrerel.osmose.core.model.enums.FillMode
import com.talrerel.osmose.core.model.objects.server.Video
import storage.Database

class VideoListLoader(
    val videos: ToolVideos,
    val adapter: VideoAdapter
) : (ToolVideos.VideoHolder) -> Unit {
    override fun invoke(videoHolder: ToolVideos.VideoHolder) {
        val videoItems = ArrayList<VideoAdapter.VideoItem>()
        ViewVisibility.show(videoHolder.videoList())
        // An id with no matching furniture leaves the list empty, which leads to the no-video
        // branch.
        val furniture =
            Database.instance.furnitures().findById(videos.requireArguments().getLong("VideoListFurnitureKey"))
        if (furniture != null) {
            val entityWithSupplierAndSubCategory =
                listOf(furniture)
            Database.instance.furnitures().fill(
                entityWithSupplierAndSubCategory,
                FillMode.ALL
            )
            val videoList = furniture.videos
            videoList?.forEach { video: Video ->
                videoItems.add(
                    adapter.VideoItem(
                        video
                    )
                )
            }
        }
        if (videoItems.size > 1) {
            videos.setSingleVideoMode(false)
            adapter.setItems(videoItems)
        } else {
            // The adapter is cleared in both the single and empty cases, so items from a previous
            // furniture do not remain.
            adapter.setItems(emptyList())
            ViewVisibility.hide(videoHolder.videoList())
            val singleItem = videoItems.firstOrNull()
            if (singleItem == null) {
                videos.setSingleVideoMode(false)
            } else {
                videos.setSingleVideoMode(true)
                videos.withView(
                    ToolVideos.PlayVideoTask(singleItem.value!!, videos)
                )
            }
        }
    }
}
