package com.talrerel.osmose.core.model.objects.server

import model.PhotoStyle

/**
 * A category of a catalog; a null photo style takes the catalog's.
 */
class Category(private val photoStyle: PhotoStyle?) {
    fun photoStyle(): PhotoStyle? = photoStyle
}
