package model

/**
 * How a catalog's photos fill their view.
 */
enum class PhotoStyle {
    FIT_CENTER,
    CENTER_CROP
}
