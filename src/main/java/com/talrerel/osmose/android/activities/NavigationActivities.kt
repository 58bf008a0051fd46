package com.talrerel.osmose.android.activities

import android.os.Bundle
import com.talrerel.osmose.android.pergosolar.R

/**
 * The bookmarks screen of the drawer.
 */
class BookmarksActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.drawer_bookmarks)
    }
}

/**
 * The projects screen of the drawer.
 */
class ProjectsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.drawer_projects)
    }
}

/**
 * The settings screen of the drawer.
 */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.drawer_settings)
    }
}
