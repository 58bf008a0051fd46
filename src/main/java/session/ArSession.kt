package session

/**
 * The AR session of the 3D view.
 */
object ArSession {
    /**
     * Where the user stands in the AR flow.
     */
    enum class UserContext {
        NONE
    }
}
