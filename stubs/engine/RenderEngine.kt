// Stand-in for the app's 3D render engine, which this host has no GL to run: it is never
// initialized here, so nothing is rendered; it only records the image updates it is told.
package engine

class RenderEngine private constructor() {
    fun isInitialized() = false

    fun applyTrackingFilter() {}

    /**
     * The image updates told, in order.
     */
    val updates = ArrayList<String>()

    fun updateContrast() {
        updates.add("contrast")
    }

    fun updateLuminosity() {
        updates.add("luminosity")
    }

    fun updateSaturation() {}

    companion object {
        private val instance = RenderEngine()

        fun getInstance() = instance
    }
}
