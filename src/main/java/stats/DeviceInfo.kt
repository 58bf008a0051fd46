package stats

/**
 * Facts about the device the app runs on.
 */
object DeviceInfo {
    enum class ArSupport {
        SUPPORTED,
        UNSUPPORTED,
        UNKNOWN
    }
}
