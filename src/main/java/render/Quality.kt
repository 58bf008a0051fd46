package render

object Quality {
    /**
     * The device's graphics quality.
     */
    enum class QualityLevel {
        LOW,
        MEDIUM,
        HIGH
    }
}
