package com.talrerel.osmose.android.util.videoplayer

import android.content.Context
import com.talrerel.osmose.android.pergosolar.R

object VideoPlayer {
    /**
     * The app's video link, or null when it has none.
     */
    fun findLink(context: Context): String? = context.getString(R.string.video_link).ifBlank { null }
}
