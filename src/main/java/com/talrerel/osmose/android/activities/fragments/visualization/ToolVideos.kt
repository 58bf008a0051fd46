package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.actions.VideoListLoader
import app.ui.views.BaseViewHolder
import app.videos.VideoAdapter
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.server.Video

/**
 * The videos of a furniture: a list, or the one video played at once.
 */
class ToolVideos : BaseFragment<ToolVideos.VideoHolder>() {
    var singleVideoMode = false
        private set

    private val adapter = VideoAdapter { PlayVideoTask(it, this)(VideoHolder(requireView())) }

    fun setSingleVideoMode(single: Boolean) {
        singleVideoMode = single
    }

    override fun createHolder(root: View) = VideoHolder(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@ToolVideos.adapter
        }
        setupWithBundle(list, savedInstanceState)
        withView(VideoListLoader(this, adapter))
        return list
    }

    class VideoHolder(root: View) : BaseViewHolder(root) {
        fun videoList() = root as RecyclerView
    }

    /**
     * Plays the video's url.
     */
    class PlayVideoTask(private val video: Video, private val tool: ToolVideos) : (VideoHolder) -> Unit {
        override fun invoke(holder: VideoHolder) {
            tool.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.url)))
        }
    }

    companion object {
        fun newInstance(furnitureId: Long) = ToolVideos().apply { arguments = bundleOf("VideoListFurnitureKey" to furnitureId) }
    }
}
