/*
 * Names the dialogs a screen can be asked to show; tagFor uses each constant's name as the tag
 * that dialog is shown under.
 */
package app.types

object DialogTypes {
    /**
     * The dialogs a screen shows on request.
     */
    enum class DialogType {
        CAPTURE,
        LOADING,
        LOADING_WITH_AR_HELP,
        MAXIMUM_CONFIG_REACHED,
        PRICE_DETAILS,
        PROCESSING,
        PROCESSING_CANCELABLE,
        PROJECT_NEEDS_CREATION,
        PROJECT_NEEDS_SAVING,
        PROJECT_SAVED,
        RATING,
        SAVING,
        SCREENSHOT,
        STORE_FEEDBACK,
        WHITE_PAGE_PHOTO
    }
}
