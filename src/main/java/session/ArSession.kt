package session

/**
 * The AR session of the 3D view.
 */
object ArSession {
    /**
     * Where the user stands in the AR flow.
     */
    enum class UserContext {
        NONE,
        AR_SEARCHING,
        AR_INITIALIZING,
        AR_TRACKING_NEEDS_CLICK,
        AR_NEEDS_FURNIURE,
        WHITE_PAGE_CAMERA,
        WHITE_PAGE_EDITION_STEP1,
        WHITE_PAGE_EDITION_STEP2
    }
}
