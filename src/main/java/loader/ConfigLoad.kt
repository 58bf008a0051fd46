package loader

object ConfigLoad {
    /**
     * How a configuration loads: alone in a new project, or added to the current one.
     */
    enum class Mode {
        CLEAN_LOAD_CONFIG,
        ADD_CONFIG
    }
}
