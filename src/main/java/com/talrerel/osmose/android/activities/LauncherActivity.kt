package com.talrerel.osmose.android.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * The app's start: runs the opening sequence, which then opens home.
 */
class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppOpeningManager(this).start()
    }
}
