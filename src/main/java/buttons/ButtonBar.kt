/*
 * Names the actions that the 3D view's button bar can carry, as an enum nested in a holder object.
 * StepViewCallback returns these values for the registered buttons that are visible. The entries
 * are in alphabetical order, so a new entry placed by name shifts the ordinal of every entry after
 * it. Any code that stores ordinals would then read different actions.
 */
package buttons

/**
 * The 3D view's button bar.
 */
object ButtonBar {
    /**
     * The actions of the bar's buttons.
     */
    enum class ButtonAction {
        ADD_FURNITURE,
        BOOKMARKS,
        CAMERA_MODES,
        CAMERA_MODES_OPENED,
        CAPTURE_EDIT,
        CART,
        CONFIGURE_ACCESSORIES,
        CONFIGURE_SHADES,
        DATASHEET,
        DIRECT_SEND,
        DRAWING_CLEAR,
        DRAWING_REDO,
        DRAWING_UNDO,
        DRAWING_VALIDATE,
        ERASER_CORRECTION_APPLY,
        ERASER_CORRECTION_CANCEL,
        ERASER_CORRECTION_RESET,
        ERASER_CORRECTION_VALIDATE,
        LINE_EDITOR_CLEAR,
        LINE_EDITOR_VALIDATE_RESULT,
        MULTI_SELECTION,
        NEXT_PRODUCT,
        PHOTO,
        PHOTO_SHARE,
        POIC,
        POII,
        PREVIOUS_PRODUCT,
        PRICE_TOGGLE,
        PROJECT_CREATE_CAPTURE,
        PROJECT_CREATE_ROOM,
        PROJECT_EDIT,
        PROJECT_SAVE,
        REMOVE_FURNITURE,
        REPLACE_FURNITURE,
        RESET,
        RESET_AR,
        SWITCH_360,
        SWITCH_AR,
        THEMES,
        VERTICALITY_VALIDATE,
        VIDEOS,
        WEB,
        WHITEPAGE_CANCEL,
        WHITEPAGE_OPEN_CAMERA,
        WHITEPAGE_TAKE_PHOTO
    }
}
