package app

import engine.RenderEngine
import overlay.OverlayController

/**
 * The app's session: whether a 3D view runs, and the overlay it shows.
 */
class Session {
    var isActive = false

    private val overlayController = OverlayController()

    fun overlayController() = overlayController

    fun applyContrast() {
        RenderEngine.getInstance().updateContrast()
    }

    fun applyLuminosity() {
        RenderEngine.getInstance().updateLuminosity()
    }
}
