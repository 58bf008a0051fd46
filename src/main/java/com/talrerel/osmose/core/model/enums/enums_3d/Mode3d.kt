package com.talrerel.osmose.core.model.enums.enums_3d

/**
 * How the 3D view shows the scene: on its own, or over the camera.
 */
enum class Mode3d {
    VIEWER,
    AR;

    fun useCamera() = this == AR
}
