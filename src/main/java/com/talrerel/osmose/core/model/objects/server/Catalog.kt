package com.talrerel.osmose.core.model.objects.server

import model.PhotoStyle

/**
 * A catalog of the server; settings stored per catalog are keyed by its id.
 */
class Catalog(val id: String, private val categoryPhotoStyle: PhotoStyle = PhotoStyle.CENTER_CROP) {
    fun categoryPhotoStyle(): PhotoStyle = categoryPhotoStyle
}
