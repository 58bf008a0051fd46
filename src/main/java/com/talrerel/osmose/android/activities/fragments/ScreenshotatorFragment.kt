package com.talrerel.osmose.android.activities.fragments

import androidx.fragment.app.Fragment

/**
 * The screenshot overlay of the 3D view.
 */
class ScreenshotatorFragment : Fragment()
