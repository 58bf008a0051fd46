// Stand-in for the app's 3D render engine, which this host has no GL to run: it is never
// initialized here, so the settings only store their values and tell nothing to render.
package engine

class RenderEngine private constructor() {
    fun isInitialized() = false

    fun applyTrackingFilter() {}

    fun updateContrast() {}

    fun updateLuminosity() {}

    fun updateSaturation() {}

    companion object {
        private val instance = RenderEngine()

        fun getInstance() = instance
    }
}
