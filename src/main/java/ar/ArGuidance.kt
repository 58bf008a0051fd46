package ar

/**
 * The AR engine's hints on how the device is held while the marker initializes.
 */
object ArGuidance {
    enum class Distance {
        DISTANCE_NOT_ENOUGH,
        DISTANCE_ENOUGH
    }

    enum class Orientation {
        ORIENTATION_NOT_ENOUGH,
        ORIENTATION_ENOUGH
    }

    /**
     * Told each new hint.
     */
    var listener: ((Distance, Orientation) -> Unit)? = null
}

/**
 * Hears that the AR engine completed an action.
 */
interface ArActionCallback {
    fun onComplete()
}
