package com.talrerel.osmose.android.activities

import android.widget.TextView
import com.talrerel.osmose.android.util.views.TalrerelToolbar

/**
 * The toolbar of a BaseActivity: a back title beside the screen's title.
 */
class ToolbarHolder(val toolbar: TalrerelToolbar, private val backTitleView: TextView, private val titleView: TextView) {
    val currentTitle: String
        get() = titleView.text.toString()

    fun setBackTitle(backTitle: String, title: String) {
        backTitleView.text = backTitle
        titleView.text = title
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
